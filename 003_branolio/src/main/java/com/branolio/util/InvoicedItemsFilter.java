package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

/**
 * Keeps invoiced tasks, time entries, expenses, trips and products, each judged by its own
 * invoiced flag.
 */
class InvoicedItemsFilter extends Filter {

    public InvoicedItemsFilter(Integer code) {
        super(code, "projectsreport.invoicedstatus.invoiced");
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
            return ((Task) o).isInvoiced();
        } else if (o instanceof TimeEntry) {
            return ((TimeEntry) o).isInvoiced();
        } else if (o instanceof Expense) {
            return ((Expense) o).isInvoiced();
        } else if (o instanceof Trip) {
            return ((Trip) o).isInvoiced();
        } else if (o instanceof Product) {
            return ((Product) o).isInvoiced();
        }
        
        // Any other type, including null, fails rather than passing through.
        return false;
    }

}
