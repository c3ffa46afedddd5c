package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Project;

/**
 * Case-insensitive substring search in a project's name. An empty filter text matches every
 * project, because indexOf of "" returns 0.
 */
class ProjectNameFilter extends StringFilter {

    public ProjectNameFilter(Integer code) {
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
            return (project.getName().toLowerCase().indexOf(stringArg.toLowerCase()) != -1);
        }

        return false;
    }

}
