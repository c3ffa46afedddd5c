package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * Keeps tasks that are both billable and invoiced. An invoiced non-billable task is excluded, and
 * non-task objects never match.
 */
class BillableInvoicedTaskFilter extends Filter {

    public BillableInvoicedTaskFilter(Integer   code) {
        super(code, "task.invoicedstatus.invoiced");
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
            Task task = (Task) o;
            return task.isBillable() && task.isInvoiced();
        }
        
        return false;
    }

}
