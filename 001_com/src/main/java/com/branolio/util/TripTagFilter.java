package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Trip;

/**
 * Filters trips that have the given tag.
 */
class TripTagFilter extends AbstractSearchFilter {
	
	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public TripTagFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			String text = getText();
			// Exact, case-sensitive tag match, unlike the substring search the description and
			// number filters use.
			return trip.getTags().contains(text);
		}
		return false;
	}

}
