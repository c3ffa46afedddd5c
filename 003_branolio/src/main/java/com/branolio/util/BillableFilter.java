package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

/**
 * Matches billable tasks, time entries, expenses and trips. Products always match; every other
 * type never does.
 */
class BillableFilter extends Filter {

    public BillableFilter(Integer index) {
        super(index, "projectsreport.billing.billable");
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Task},
     * {@link com.branolio.data.TimeEntry}, {@link com.branolio.data.Expense},
     * {@link com.branolio.data.Trip} or
     * {@link com.branolio.data.Product} and is billable.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Task) {
            return ((Task)value).isBillable();
        } else if (value instanceof TimeEntry) {
            return ((TimeEntry)value).isBillable();
        } else if (value instanceof Expense) {
            return ((Expense)value).isBillable();
        } else if (value instanceof Trip) {
            return ((Trip)value).isBillable();
        } else if (value instanceof Product) {
            // Products have no billable flag checked, so every product counts as billable.
            return true;
        } else {
            return false;
        }
    }

}
