package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Expense;

/**
 * Case-insensitive substring match of the filter text against an expense's reference. Objects that
 * are not expenses never match.
 */
class ExpenseReferenceFilter extends StringFilter {

    public ExpenseReferenceFilter(Integer code) {
        super(code);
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

            // A missing reference counts as empty text, so such an expense matches only when the
            // filter text is empty too.
            final String reference = (expense.getReference() != null ?
                    expense.getReference() : "");
            final String stringArg = getStringArg();
            return (reference.toLowerCase().indexOf(stringArg.toLowerCase()) != -1);
        }

        return false;
    }

}
