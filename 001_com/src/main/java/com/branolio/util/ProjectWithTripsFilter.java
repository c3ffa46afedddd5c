/*
 * Tests a Project only by whether its trip collection is empty. Other objects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

/**
 * Keeps projects with at least one trip.
 */
class ProjectWithTripsFilter extends Filter2 {

    public ProjectWithTripsFilter(Integer id) {
        super(id, "project.filter.withtrips");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            // The collection returned by getTrips() must not be null, or this line throws.
            return !((Project) object).getTrips().isEmpty();
        }
        return false;
    }

}
