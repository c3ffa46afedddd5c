/*
 * Accepts Expense objects whose reimbursement status equals REJECTED; all other objects yield
 * false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseReimbursementStatus;

class RejectedReimbursementFilter extends Filter2
{
  public RejectedReimbursementFilter(Integer id)
  {
    super(id, "expense.reimbursement.reimbursable.rejected");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Expense)
    {
      Expense expense = (Expense) object;
      ExpenseReimbursementStatus status = expense.getReimbursementStatus();
      // The null check means an expense with no reimbursement status simply does not match.
      return status != null && status.equals(ExpenseReimbursementStatus.REJECTED);
    }
    else
    {
      return false;
    }
  }
}
