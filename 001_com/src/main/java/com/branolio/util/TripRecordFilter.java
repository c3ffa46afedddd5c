package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

/**
 * Keeps the trips among records of several kinds.
 */
class TripRecordFilter extends Filter2 {

    public TripRecordFilter(Integer id) {
        super(id, "trip");
    }

    @Override
    public boolean matches(Object obj) {
        return obj instanceof Trip;
    }

}
