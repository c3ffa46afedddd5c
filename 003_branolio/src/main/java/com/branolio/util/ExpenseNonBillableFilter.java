package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

/**
 * Keeps expenses whose own billable flag is false. Objects of any other type, including null,
 * never match.
 */
class ExpenseNonBillableFilter extends Filter {

    public ExpenseNonBillableFilter(Integer code) {
        super(code, "expense.billing.nonbillable");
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
            return !((Expense) o).isBillable();
        }

        return false;
    }

}
