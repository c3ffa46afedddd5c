package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Filter on entries that have not been invoiced.
 */
class NotInvoicedBillableEntryFilter extends Filter {

  public NotInvoicedBillableEntryFilter(Integer id) {
    super(id, "timeentry.invoicedstatus.notinvoiced");
  }

  /** {@inheritDoc} Filter on entries that have not been invoiced. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof TimeEntry) {
      TimeEntry o = (TimeEntry) obj;
      // Non-billable entries are left out even when not invoiced; only entries that are both
      // billable and uninvoiced match.
      return o.isBillable() && !o.isInvoiced();
    }
    return false;
  }
}
