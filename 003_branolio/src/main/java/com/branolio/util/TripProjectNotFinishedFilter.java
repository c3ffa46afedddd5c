package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

/**
 * Matches trips whose project is not finished. Every trip must have a project.
 */
class TripProjectNotFinishedFilter extends Filter {

    public TripProjectNotFinishedFilter(Integer index) {
        super(index, "project.status.notfinished");
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Trip}
     * whose project is not finished.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Trip) {
            return !((Trip)value).getProject().isFinished();
        } else {
            return false;
        }
    }

}
