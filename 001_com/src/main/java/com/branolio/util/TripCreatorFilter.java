/*
 * Matches trips whose creator's name contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Person;
import com.branolio.data.Trip;

class TripCreatorFilter extends AbstractSearchFilter {

    public TripCreatorFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Trip) {
            Trip trip = (Trip) object;
            Person creator = trip.getCreator();
            String txt = getText();
            // Empty text accepts every trip. With text, a trip without a creator fails, while a
            // creator named "Fieldteam" matches "team".
            return txt.length() == 0
                    || (creator != null
                    && creator.getName().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1);
        }
        return false;
    }

}
