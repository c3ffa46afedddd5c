package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * Filter that allows to show tasks that are not completed.
 */
class NotCompletedTaskFilter extends Filter {

  public NotCompletedTaskFilter(Integer id) {
    super(id, "task.status.notcompleted");
  }

  /** {@inheritDoc} Tasks that are not completed. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Task) {
      // Matches tasks not marked completed; any object that is not a Task is rejected.
      return !((Task) obj).isCompleted();
    }
    return false;
  }
}
