/*
 * Matches trips whose project is cancelled, reading the project straight from the trip rather than
 * through a task; other objects fail.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

class TripCancelledProjectFilter extends Filter2 {

    public TripCancelledProjectFilter(Integer id) {
        super(id, "project.status.cancelled");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Trip) {
            Trip trip = (Trip) object;
            return trip.getProject().isCancelled();
        }
        return false;
    }

}
