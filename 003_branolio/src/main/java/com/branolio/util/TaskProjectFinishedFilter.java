package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * Keeps tasks whose project is finished. This is the inverse of TaskProjectNotFinishedFilter, and
 * non-task objects never match.
 */
class TaskProjectFinishedFilter extends Filter {

    public TaskProjectFinishedFilter(Integer   code) {
        super(code, "project.status.finished");
    }


    /**
     * Returns information about whether the specified object
     * passes this filter.
     * @param o Object which condition should be tested to determine
     *          inclusion in the result set.
     * @return {@code true} if specified object satisfies filters condition;
     *         {@code false} otherwise.
     */
    @Override
    public boolean matches(Object o) {
        if (o instanceof Task) {
            Task task = (Task) o;
            return task.getProject().isFinished();
        }

        return false;
    }

}
