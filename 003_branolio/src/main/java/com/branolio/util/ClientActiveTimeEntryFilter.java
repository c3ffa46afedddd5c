/*
 * Matches time entries whose task's project's client is active; anything else fails.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

class ClientActiveTimeEntryFilter extends Filter {

    public ClientActiveTimeEntryFilter(Integer index) {
        super(index, "client.status.active");
    }

    /*
     * @see com.branolio.common.filter.Filter#matches(java.lang.Object)
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof TimeEntry) {
            // Needs task, project and client all present; a null link throws.
            return ((TimeEntry)value).getTask().getProject().getClient().isActive();
        } else {
            return false;
        }
    }

}
