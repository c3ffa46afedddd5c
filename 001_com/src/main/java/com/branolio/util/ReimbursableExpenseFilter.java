package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

class ReimbursableExpenseFilter extends Filter2 {

	public ReimbursableExpenseFilter(Integer id) {
		super(id, "expense.reimbursement.reimbursable");
	}

	/**
	 * An expense is reimbursable when it has a reimbursement status.
	 */
	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			return ((Expense) obj).getReimbursementStatus() != null;
		}
		return false;
	}

}
