/*
 * Matches projects flagged billable and rejects every other object. ProjectNonBillableFilter tests
 * the same flag negated, so exactly one of the two matches any project.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

class ProjectBillableFilter extends Filter2 {

    public ProjectBillableFilter(Integer id) {
        super(id, "project.billing.billable");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            Project project = (Project) object;
            return project.isBillable();
        }
        return false;
    }

}
