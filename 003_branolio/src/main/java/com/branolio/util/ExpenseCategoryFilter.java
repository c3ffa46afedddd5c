/*
 * Keeps expenses whose category name contains the string argument, ignoring case. Any other object
 * is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;

/**
 * Filters on expense category.
 */
class ExpenseCategoryFilter extends StringFilter {

  public ExpenseCategoryFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filters on expense category. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Expense) {
      Expense o = (Expense) obj;
      ExpenseCategory category = o.getCategory();
      String filterArg = getStringArg();
      // An empty argument matches every expense, including one with no category. Otherwise an
      // uncategorised expense never matches, and category "Travel" matches the argument "AVE".
      return filterArg.length() == 0 ? true
             : (category != null && category.getName().toLowerCase().indexOf(filterArg.toLowerCase()) != -1);
    }
    return false;
  }
}
