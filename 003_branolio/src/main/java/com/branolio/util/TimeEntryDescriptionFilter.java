package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.TimeEntry;

class TimeEntryDescriptionFilter extends StringFilter {

    public TimeEntryDescriptionFilter(Integer index) {
        super(index);
    }

    /**
     * Returns true if the provided value is a
     * {@link com.branolio.data.TimeEntry} and its description contains the
     * supplied string.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry)value;
            String desc = getStringArg();
            // Case-insensitive substring test. Both the description and the filter argument must
            // be non-null.
            return timeEntry.getDescription().toLowerCase().indexOf(desc.toLowerCase()) != -1;
        } else {
            return false;
        }
    }

}
