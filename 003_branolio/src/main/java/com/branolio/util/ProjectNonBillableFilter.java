package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Project;

/**
 * Keeps projects whose own billable flag is false. Objects of any other type, including null,
 * never match.
 */
class ProjectNonBillableFilter extends Filter {

    public ProjectNonBillableFilter(Integer code) {
        super(code, "project.billing.nonbillable");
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
            return !((Project) o).isBillable();
        }

        return false;
    }

}
