/*
 * Matches tasks whose completed flag is set; objects that are not tasks, null included, never
 * match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Task;

class TaskCompletedFilter extends Filter2 {

    public TaskCompletedFilter(Integer id) {
        super(id, "task.status.completed");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Task) {
            Task task = (Task) object;
            return task.isCompleted();
        }
        return false;
    }
}
