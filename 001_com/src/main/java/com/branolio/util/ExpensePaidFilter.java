package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseReimbursementStatus;

/**
 * A filter that includes only expenses whose reimbursement status is paid.
 */
class ExpensePaidFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public ExpensePaidFilter(Integer validatorId) {
    super(validatorId, "expense.reimbursement.reimbursable.paid");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Expense) {
      ExpenseReimbursementStatus status = ((Expense) obj).getReimbursementStatus();
      // A null reimbursement status counts as not paid, and only the PAID constant matches.
      // Objects other than an Expense, null included, never match.
      return status != null && status.equals(ExpenseReimbursementStatus.PAID);
    }
    return false;
  }
}
