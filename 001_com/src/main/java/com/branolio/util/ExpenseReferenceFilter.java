/*
 * Case-insensitive substring search over an expense's reference text, using the search string held
 * by AbstractSearchFilter; non-Expense objects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Expense;

class ExpenseReferenceFilter extends AbstractSearchFilter
{
  public ExpenseReferenceFilter(Integer id)
  {
    super(id);
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Expense)
    {
      Expense expense = (Expense) object;
      // A missing reference becomes empty text, which matches only an empty search: "".indexOf("")
      // is 0, and any other search gives -1.
      String reference = expense.getReference() != null ? expense.getReference() : "";
      String searchString = getSearchString();

      return reference.toLowerCase().indexOf(searchString.toLowerCase()) != -1;
    }
    else
    {
      return false;
    }
  }

}
