package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Keeps time entries whose client, reached through task and project, is not active. Other types
 * never match.
 */
class TimeEntryClientNotActiveFilter extends Filter {

    public TimeEntryClientNotActiveFilter(Integer code) {
        super(code, "client.status.notactive");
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
            return !timeEntry.getTask().getProject().getClient().isActive();
        }

        return false;
    }

}
