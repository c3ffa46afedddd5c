package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

/**
 * A filter that includes only billable expenses.
 */
class ExpenseBillableFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public ExpenseBillableFilter(Integer validatorId) {
    super(validatorId, "expense.billing.billable");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Expense) {
      // Only the billable flag is tested; invoiced or reimbursement status does not affect the
      // match.
      return ((Expense) obj).isBillable();
    }
    return false;
  }
}
