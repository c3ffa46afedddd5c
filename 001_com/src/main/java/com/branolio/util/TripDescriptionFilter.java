/*
 * Matches trips whose description contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Trip;

/**
 * Filter trips by description.
 */
class TripDescriptionFilter extends AbstractSearchFilter {
	
	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public TripDescriptionFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			String text = getText();
			String description = trip.getDescription();
			// An empty search text matches every trip; a trip with a null description throws
			// NullPointerException.
			return description.toLowerCase().indexOf(text.toLowerCase()) != -1;
		}
		return false;
	}

}
