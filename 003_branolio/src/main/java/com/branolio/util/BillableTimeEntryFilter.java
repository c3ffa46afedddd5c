package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Filter on entries that are billable.
 */
class BillableTimeEntryFilter extends Filter {

  public BillableTimeEntryFilter(Integer id) {
    super(id, "timeentry.billing.billable");
  }

  /** {@inheritDoc} Filter on entries that are billable. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof TimeEntry) {
      TimeEntry o = (TimeEntry) obj;
      return o.isBillable();
    }
    return false;
  }
}
