/*
 * Matches expenses whose reimbursement status is REVIEWED and rejects every other object.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseReimbursementStatus;

class ExpenseReimbursementReviewedFilter extends Filter2 {

    public ExpenseReimbursementReviewedFilter(Integer id) {
        super(id, "expense.reimbursement.reimbursable.reviewed");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Expense) {
            Expense expense = (Expense) object;
            ExpenseReimbursementStatus status = expense.getReimbursementStatus();
            // A null status counts as no match. Testing it first keeps equals from being called on
            // a null reference.
            return status != null
                    && status.equals(ExpenseReimbursementStatus.REVIEWED);
        }
        return false;
    }
}
