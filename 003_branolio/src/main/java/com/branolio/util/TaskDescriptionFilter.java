package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Task;

/**
 * Case-insensitive substring search in a task's description. An empty filter text matches every
 * task, because indexOf of "" returns 0.
 */
class TaskDescriptionFilter extends StringFilter {

    public TaskDescriptionFilter(Integer code) {
        super(code);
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
            final String stringArg = getStringArg();
            return (task.getDescription().toLowerCase().indexOf(stringArg.toLowerCase()) != -1);
        }

        return false;
    }

}
