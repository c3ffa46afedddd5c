/*
 * Filter accepting a time entry when the date range held by the superclass contains the entry's
 * date; objects that are not time entries never match.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.TimeEntry;

import java.util.Date;

class TimeEntryDateRangeFilter extends AbstractDateRangeFilter {

  public TimeEntryDateRangeFilter(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof TimeEntry) {
      Date date = ((TimeEntry) obj).getDate();
      return getRange().contains(date);
    }
    return false;
  }
}
