/*
 * Keeps expenses whose date lies in the range held by the DateFilter base, tested with
 * getDateRange().contains; non-Expense objects never match. Registered as code 600.
 */
package com.branolio.util;

import com.branolio.common.filter.DateFilter;
import com.branolio.data.Expense;

import java.util.Date;

/**
 * Expense	perido	filtro
 */
class ExpenseInPeriodFilter extends DateFilter {

	public ExpenseInPeriodFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			Date date = expense.getDate();
			return getDateRange().contains(date);
		}
		return false;
	}

}
