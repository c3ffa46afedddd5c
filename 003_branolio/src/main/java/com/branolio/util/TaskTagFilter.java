package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Task;

/**
 * Keeps tasks whose tags contain the filter text as given. Nothing is lower-cased, so the match is
 * case-sensitive.
 */
class TaskTagFilter extends StringFilter {

    public TaskTagFilter(Integer code) {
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
            return task.getTags().contains(stringArg);
        }

        return false;
    }

}
