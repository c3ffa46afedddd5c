/*
 * Matches expenses whose category name contains the search text, ignoring case; objects that are
 * not expenses never match.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;

class ExpenseCategoryFilter extends AbstractSearchFilter {

    public ExpenseCategoryFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Expense) {
            Expense expense = (Expense) object;
            ExpenseCategory category = expense.getCategory();
            String txt = getText();
            // Empty text accepts every expense, even one with no category. With text, a null
            // category fails; for example "trav" matches category "Travel".
            return txt.length() == 0
                    || (category != null && category.getName().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1);
        }
        return false;
    }

}
