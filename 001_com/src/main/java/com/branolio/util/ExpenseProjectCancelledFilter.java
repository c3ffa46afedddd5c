/*
 * Selects expenses whose project is cancelled, passing a fixed key to Filter2; any object that is
 * not an Expense is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.Project;

/**
 * Filter expenses with cancelled projects
 */
class ExpenseProjectCancelledFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public ExpenseProjectCancelledFilter(Integer id) {
		super(id, "project.status.cancelled");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			Project project = expense.getProject();
			// Assumes every expense has a project; a null project throws NullPointerException
			// here.
			return project.isCancelled();
		}
		return false;
	}

}
