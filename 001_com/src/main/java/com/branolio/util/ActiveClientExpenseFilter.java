/*
 * Accepts only Expense objects whose project's client is active, reached through
 * getProject().getClient(); any other object, null included, fails the instanceof test and yields
 * false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

class ActiveClientExpenseFilter extends Filter2
{
  public ActiveClientExpenseFilter(Integer id)
  {
    super(id, "client.status.active");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Expense)
    {
      Expense expense = (Expense) object;
      return expense.getProject().getClient().isActive();
    }
    else
    {
      return false;
    }
  }
}
