package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

/**
 * Matches billable trips only. Values of any other type, and null, never match.
 */
class TripBillableFilter extends Filter {

    public TripBillableFilter(Integer index) {
        super(index, "trip.billing.billable");
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Trip}
     * and is billable.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Trip) {
            return ((Trip)value).isBillable();
        } else {
            return false;
        }
    }

}
