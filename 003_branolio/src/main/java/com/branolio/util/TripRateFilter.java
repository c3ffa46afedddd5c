package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

/**
 * Case-insensitive substring match on the name of a trip's rate.
 */
class TripRateFilter extends StringFilter {

    public TripRateFilter(Integer code) {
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
            TripRate rate = trip.getRate();
            String stringArg = getStringArg();

            // Empty text matches all trips, even those with no rate. Any other text rejects trips
            // that have no rate.
            return (stringArg.length() == 0 ||
                    (rate != null && rate.getName().toLowerCase().indexOf(stringArg.toLowerCase()) != -1));
        }

        return false;
    }

}
