package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Filter on entries that are not completed.
 */
class NotCompletedTimeEntryFilter extends Filter {

  public NotCompletedTimeEntryFilter(Integer id) {
    super(id, "task.status.notcompleted");
  }

  /** {@inheritDoc} Filter on entries that are not completed. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof TimeEntry) {
      TimeEntry o = (TimeEntry) obj;
      // Completion is read from the entry's task, so all entries of one task match or fail
      // together.
      return !o.getTask().isCompleted();
    }
    return false;
  }
}
