/*
 * Matches time entries whose project, found through the entry's task, is suspended; any other
 * object fails. It passes Filter2 the same fixed key as TripSuspendedProjectFilter.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

class TimeEntrySuspendedProjectFilter extends Filter2 {

    public TimeEntrySuspendedProjectFilter(Integer id) {
        super(id, "project.status.suspended");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) object;
            return timeEntry.getTask().getProject().isSuspended();
        }
        return false;
    }

}
