/*
 * Matches expenses for which isInvoiced() is true and rejects every other object type;
 * FilterRegistry registers it as code 611, the counterpart of code 610.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

/**
 * Filtro de gastos facturados
 */
class ExpenseInvoicedFilter extends Filter {

	public ExpenseInvoicedFilter(Integer code) {
		super(code, "expense.invoicedstatus.invoiced");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			return expense.isInvoiced();
		}
		return false;
	}

}
