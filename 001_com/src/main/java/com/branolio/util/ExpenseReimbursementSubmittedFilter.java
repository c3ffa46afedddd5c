/*
 * Selects expenses whose reimbursement status is SUBMITTED; objects that are not expenses never
 * match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseReimbursementStatus;

/**
 * Filter expenses that are submitted
 */
class ExpenseReimbursementSubmittedFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public ExpenseReimbursementSubmittedFilter(Integer id) {
		super(id, "expense.reimbursement.reimbursable.submitted");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			ExpenseReimbursementStatus status = expense.getReimbursementStatus();
			// The null check makes an expense without a reimbursement status a non-match instead
			// of a NullPointerException.
			return status!=null && status.equals(ExpenseReimbursementStatus.SUBMITTED);
		}
		return false;
	}

}
