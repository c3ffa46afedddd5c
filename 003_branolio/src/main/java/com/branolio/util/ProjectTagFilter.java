package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Project;

/**
 * Keeps projects whose tags contain the filter text as given. Unlike the name filters, nothing is
 * lower-cased, so the match is case-sensitive.
 */
class ProjectTagFilter extends StringFilter {

    public ProjectTagFilter(Integer code) {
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
        if (o instanceof Project) {
            Project project = (Project) o;
            final String stringArg = getStringArg();
            return project.getTags().contains(stringArg);
        }

        return false;
    }

}
