/*
 * Matches an expense whose project's client is not active, read through
 * expense.getProject().getClient(); any object that is not an Expense is rejected. FilterRegistry
 * registers it as code 606.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

/**
 * Filter	for non	activo gastos cleintes
 */
class ExpenseClientNotActiveFilter extends Filter {

	public ExpenseClientNotActiveFilter(Integer code) {
		super(code, "client.status.notactive");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			return !expense.getProject().getClient().isActive();
		}
		return false;
	}

}
