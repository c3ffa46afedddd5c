package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

/**
 * A filter that includes only billable and uninvoiced time entries.
 */
class TimeEntryUninvoicedFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public TimeEntryUninvoicedFilter(Integer validatorId) {
    super(validatorId, "timeentry.invoicedstatus.uninvoiced");
  }

  /**
   * Non-billable entries never match, even when they are not invoiced. Anything that is not a
   * TimeEntry, null included, never matches.
   */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof TimeEntry) {
      TimeEntry timeEntry = (TimeEntry) obj;
      return timeEntry.isBillable() && !timeEntry.isInvoiced();
    }
    return false;
  }
}
