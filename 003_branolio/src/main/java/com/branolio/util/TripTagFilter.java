/*
 * Accepts a Trip whose tags contain the filter's string argument, as decided by the tags' contains
 * method; other types are rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Trip;

class TripTagFilter extends StringFilter {

	public TripTagFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip objTrip = (Trip) obj;
			String tag = getStringArg();
			return objTrip.getTags().contains(tag);
		}
		return false;
	}

}
