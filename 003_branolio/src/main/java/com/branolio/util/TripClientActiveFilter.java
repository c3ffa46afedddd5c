package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

/**
 * Judges a trip by whether the client of its project is active. Objects other than trips never
 * match.
 */
class TripClientActiveFilter extends Filter {

    public TripClientActiveFilter(Integer code) {
        super(code, "client.status.active");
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
        if (o instanceof Trip) {
            Trip trip = (Trip) o;
            return trip.getProject().getClient().isActive();
        }

        return false;
    }

}
