/*
 * Matches expenses whose project's client is not active, walking from the expense to its project
 * and then to the client; any other object is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

class ExpenseClientInactiveFilter extends Filter2 {

    public ExpenseClientInactiveFilter(Integer id) {
        super(id, "client.status.notactive");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Expense) {
            Expense expense = (Expense) object;
            return !expense.getProject().getClient().isActive();
        }
        return false;
    }

}
