/*
 * Matches expenses whose invoiced flag is set, passing the id and a fixed text key to Filter2;
 * every other object fails.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

class ExpenseInvoicedFilter extends Filter2 {

    public ExpenseInvoicedFilter(Integer id) {
        super(id, "expense.invoicedstatus.invoiced");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Expense) {
            Expense expense = (Expense) object;
            return expense.isInvoiced();
        }
        return false;
    }
}
