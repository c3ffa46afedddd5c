/*
 * Matches an expense whose tags contain the filter's string argument, as held by the StringFilter
 * base; other object types never match. Registered as code 614.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Expense;

/**
 * Expense	filtro	tags
 */
class ExpenseTagFilter extends StringFilter {

	public ExpenseTagFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			String tag = getStringArg();
			return expense.getTags().contains(tag);
		}
		return false;
	}

}
