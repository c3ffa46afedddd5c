package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Trip;

/**
 * Case-insensitive substring search in a trip's description. An empty filter text matches every
 * trip, because indexOf of "" is 0.
 */
class TripDescriptionFilter extends StringFilter {

    public TripDescriptionFilter(Integer code) {
        super(code);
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
            final String stringArg = getStringArg();
            return (trip.getDescription().toLowerCase().indexOf(stringArg.toLowerCase()) != -1);
        }

        return false;
    }

}
