package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

/**
 * Matches billable expenses only. Values of any other type, and null, never match.
 */
class ExpenseBillableFilter extends Filter {

    public ExpenseBillableFilter(Integer index) {
        super(index, "expense.billing.billable");
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Expense}
     * and is billable.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Expense) {
            return ((Expense)value).isBillable();
        } else {
            return false;
        }
    }

}
