package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Judges a time entry by whether its task is completed, so every entry of a completed task
 * matches. Other types never match.
 */
class TimeEntryTaskCompletedFilter extends Filter {

    public TimeEntryTaskCompletedFilter(Integer   code) {
        super(code, "task.status.completed");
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
            return timeEntry.getTask().isCompleted();
        }
        
        return false;
    }

}
