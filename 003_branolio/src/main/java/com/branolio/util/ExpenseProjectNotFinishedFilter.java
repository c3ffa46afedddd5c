/*
 * Accepts Expense objects whose project is not finished, reading the status through the expense's
 * project; any other object type is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

class ExpenseProjectNotFinishedFilter extends Filter {

	public ExpenseProjectNotFinishedFilter(Integer code) {
		super(code, "project.status.notfinished");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense objExp = (Expense) obj;
			return !objExp.getProject().isFinished();
		}
		return false;
	}

}
