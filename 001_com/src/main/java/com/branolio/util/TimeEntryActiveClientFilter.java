package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

/**
 * A filter that includes only time entries for active clients.
 */
class TimeEntryActiveClientFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public TimeEntryActiveClientFilter(Integer validatorId) {
    super(validatorId, "client.status.active");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof TimeEntry) {
      // The client is reached through the task and then its project. The project's own status is
      // not checked.
      return ((TimeEntry) obj).getTask().getProject().getClient().isActive();
    }
    return false;
  }
}
