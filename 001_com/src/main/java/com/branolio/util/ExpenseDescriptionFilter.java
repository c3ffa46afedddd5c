/*
 * Matches expenses whose description contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Expense;

class ExpenseDescriptionFilter extends AbstractSearchFilter {

    public ExpenseDescriptionFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Expense) {
            Expense expense = (Expense) object;
            String txt = getText();
            // Empty text still matches, because indexOf of an empty string returns 0.
            return expense.getDescription().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1;
        }
        return false;
    }

}
