package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * Keeps tasks whose project's client is not active. Objects other than tasks never match.
 */
class TaskClientNotActiveFilter extends Filter {

    public TaskClientNotActiveFilter(Integer code) {
        super(code, "client.status.notactive");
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
            return !((Task) o).getProject().getClient().isActive();
        }

        return false;
    }

}
