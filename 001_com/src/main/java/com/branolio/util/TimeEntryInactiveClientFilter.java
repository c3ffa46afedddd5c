package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

/**
 * A filter that includes only time entries for inactive clients.
 */
class TimeEntryInactiveClientFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public TimeEntryInactiveClientFilter(Integer validatorId) {
    super(validatorId, "client.status.notactive");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof TimeEntry) {
      // Inverse of the active client filter. The client is reached through the task and then its
      // project.
      return !((TimeEntry) obj).getTask().getProject().getClient().isActive();
    }
    return false;
  }
}
