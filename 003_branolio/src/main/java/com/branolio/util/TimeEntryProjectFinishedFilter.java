package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Keeps time entries whose task belongs to a finished project. This is the inverse of
 * TimeEntryProjectNotFinishedFilter, and other types never match.
 */
class TimeEntryProjectFinishedFilter extends Filter {

    public TimeEntryProjectFinishedFilter(Integer code) {
        super(code, "project.status.finished");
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
            return timeEntry.getTask().getProject().isFinished();
        }

        return false;
    }

}
