/*
 * Matches time entries whose description contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.TimeEntry;

class TimeEntryDescriptionFilter extends AbstractSearchFilter {

    public TimeEntryDescriptionFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) object;
            String txt = getText();
            // Empty text matches every time entry, because indexOf of an empty string returns 0.
            return timeEntry.getDescription().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1;
        }
        return false;
    }

}
