/*
 * Matches expenses that are not billable, the inverse of the expense billable flag; objects that
 * are not expenses never match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;

class ExpenseNonBillableFilter extends Filter2 {

    public ExpenseNonBillableFilter(Integer id) {
        super(id, "expense.billing.nonbillable");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Expense) {
            Expense expense = (Expense) object;
            return !expense.isBillable();
        }
        return false;
    }

}
