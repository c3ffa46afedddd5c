/*
 * Matches time entries whose project, reached through the entry's task, is cancelled; other
 * objects are rejected. TripCancelledProjectFilter does the same for trips but reads the project
 * directly.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

class TimeEntryCancelledProjectFilter extends Filter2 {

    public TimeEntryCancelledProjectFilter(Integer id) {
        super(id, "project.status.cancelled");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) object;
            return timeEntry.getTask().getProject().isCancelled();
        }
        return false;
    }

}
