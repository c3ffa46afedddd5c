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
      // Billability comes from the entry's task rather than the entry itself, so every entry
      // follows its task's setting.
      return o.getTask().isBillable();
    }
    return false;
  }
}
