package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Project;

/**
 * Keeps projects reported as overdue by Project.isOverdue. Objects of any other type, including
 * null, never match.
 */
class OverdueProjectFilter extends Filter {

    public OverdueProjectFilter(Integer code) {
        super(code, "project.status.overdue");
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
        if (o instanceof Project) {
            return ((Project) o).isOverdue();
        }

        return false;
    }

}
