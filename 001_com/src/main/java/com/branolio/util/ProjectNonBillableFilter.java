/*
 * Matches projects whose billable flag is off, the negation of what ProjectBillableFilter tests;
 * objects that are not projects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

class ProjectNonBillableFilter extends Filter2 {

    public ProjectNonBillableFilter(Integer id) {
        super(id, "project.billing.nonbillable");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            Project project = (Project) object;
            return !project.isBillable();
        }
        return false;
    }

}
