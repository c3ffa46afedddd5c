package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

/**
 * Judges an expense by whether the client of its project is active. Objects other than expenses
 * never match.
 */
class ExpenseClientActiveFilter extends Filter {

    public ExpenseClientActiveFilter(Integer code) {
        super(code, "client.status.active");
    }


    /**
     * Returns information about whether the specified object
     * passes this filter.
     * @param o Object which condition should be tested to determine
     *          inclusion in the result set.
     * @return {@code true} if specified object satisfies filters condition;
     *         {@code false} otherwise.
     */
    @Override
    public boolean matches(Object o) {
        if (o instanceof Expense) {
            Expense expense = (Expense) o;
            return expense.getProject().getClient().isActive();
        }

        return false;
    }

}
