/*
 * Matches trips whose project is suspended, reading it directly from the trip; objects that are
 * not trips are rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

class TripSuspendedProjectFilter extends Filter2 {

    public TripSuspendedProjectFilter(Integer id) {
        super(id, "project.status.suspended");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Trip) {
            Trip trip = (Trip) object;
            return trip.getProject().isSuspended();
        }
        return false;
    }

}
