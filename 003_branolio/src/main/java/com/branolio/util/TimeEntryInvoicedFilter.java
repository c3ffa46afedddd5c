package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Matches invoiced time entries only. Any other type, including null, never matches.
 */
class TimeEntryInvoicedFilter extends Filter {

    public TimeEntryInvoicedFilter(Integer index) {
        super(index, "timeentry.invoicedstatus.invoiced");
    }

    /**
     * Returns true if the provided value is a
     * {@link com.branolio.data.TimeEntry} and is invoiced.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof TimeEntry) {
            return ((TimeEntry)value).isInvoiced();
        } else {
            return false;
        }
    }

}
