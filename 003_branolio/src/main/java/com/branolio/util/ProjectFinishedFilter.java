/*
 * Matches finished projects, labelled by the key "project.status.finished"; any other object
 * fails.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Project;

class ProjectFinishedFilter extends Filter {

    public ProjectFinishedFilter(Integer index) {
        super(index, "project.status.finished");
    }

    /*
     * @see com.branolio.common.filter.Filter#matches(java.lang.Object)
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Project) {
            return ((Project)value).isFinished();
        } else {
            // Non-projects, null included, never match, since instanceof is false for null.
            return false;
        }
    }

}
