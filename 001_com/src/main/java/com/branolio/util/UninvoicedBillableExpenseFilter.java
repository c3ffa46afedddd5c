/*
 * Accepts Expense objects that are billable and not yet invoiced. A non-billable expense fails
 * whatever its invoice state, and non-Expense objects yield false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

class UninvoicedBillableExpenseFilter extends Filter2
{
  public UninvoicedBillableExpenseFilter(Integer id)
  {
    super(id, "expense.invoicedstatus.uninvoiced");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Expense)
    {
      Expense expense = (Expense) object;
      return expense.isBillable() && !expense.isInvoiced();
    }
    else
    {
      return false;
    }
  }
}
