package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * Keeps tasks flagged as completed. Objects of any other type, including null, never match.
 */
class TaskCompletedFilter extends Filter {

    public TaskCompletedFilter(Integer code) {
        super(code, "task.status.completed");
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
            return ((Task) o).isCompleted();
        }

        return false;
    }

}
