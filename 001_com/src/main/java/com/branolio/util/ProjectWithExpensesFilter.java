/*
 * Tests a Project only by whether its expense collection is empty. Other objects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

/**
 * Keeps projects with at least one expense.
 */
class ProjectWithExpensesFilter extends Filter2 {

    public ProjectWithExpensesFilter(Integer id) {
        super(id, "project.filter.withexpenses");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            // The collection returned by getExpenses() must not be null, or this line throws.
            return !((Project) object).getExpenses().isEmpty();
        }
        return false;
    }

}
