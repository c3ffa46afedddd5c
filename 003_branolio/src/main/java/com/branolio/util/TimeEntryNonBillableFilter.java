package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Billing is taken from the entry's task, not the entry itself, so every entry of a non-billable
 * task matches.
 */
class TimeEntryNonBillableFilter extends Filter {

    public TimeEntryNonBillableFilter(Integer code) {
        super(code, "timeentry.billing.nonbillable");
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
        if (o instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) o;
            return !timeEntry.getTask().isBillable();
        }

        return false;
    }

}
