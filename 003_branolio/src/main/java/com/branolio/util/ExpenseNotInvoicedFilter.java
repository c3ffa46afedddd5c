/*
 * Accepts only Expense objects that are billable but not yet invoiced; non-billable expenses and
 * any other object type are rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

class ExpenseNotInvoicedFilter extends Filter {

	public ExpenseNotInvoicedFilter(Integer code) {
		super(code, "expense.invoicedstatus.notinvoiced");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense objExp = (Expense) obj;
			return objExp.isBillable() && !objExp.isInvoiced();
		}
		return false;
	}

}
