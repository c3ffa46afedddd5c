package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Task;

/**
 * A filter that includes only tasks for active clients.
 */
class TaskActiveClientFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public TaskActiveClientFilter(Integer validatorId) {
    super(validatorId, "client.status.active");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Task) {
      // The client is reached through the task's project. Only the client's active flag decides
      // the match.
      return ((Task) obj).getProject().getClient().isActive();
    }
    return false;
  }

}
