package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

/**
 * Keeps non-billable tasks, time entries, expenses and trips, each judged by its own billable
 * flag.
 */
class NonBillableItemsFilter extends Filter {

    public NonBillableItemsFilter(Integer code) {
        super(code, "projectsreport.billing.nonbillable");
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
        if (o instanceof Task) {
            return !((Task) o).isBillable();
        } else if (o instanceof TimeEntry) {
            return !((TimeEntry) o).isBillable();
        } else if (o instanceof Expense) {
            return !((Expense) o).isBillable();
        } else if (o instanceof Trip) {
            return !((Trip) o).isBillable();
        } else if (o instanceof Product) {
            // Products never pass here, although InvoicedItemsFilter still accepts them.
            return false; // Products are all billable items
        }
        
        return false;
    }

}
