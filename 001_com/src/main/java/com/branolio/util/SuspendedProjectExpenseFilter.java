/*
 * Accepts Expense objects whose project reports isSuspended, reached through getProject(); every
 * other object, null included, fails the instanceof test and yields false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

class SuspendedProjectExpenseFilter extends Filter2
{
  public SuspendedProjectExpenseFilter(Integer id)
  {
    super(id, "project.status.suspended");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Expense)
    {
      final Expense expense = (Expense) object;
      return expense.getProject().isSuspended();
    }
    else
    {
      return false;
    }
  }
}
