package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.Trip;

import java.util.Date;

/**
 * Filter trips by start date.
 */
class TripStartDateFilter extends AbstractDateRangeFilter {

	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public TripStartDateFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			Date date = trip.getStartTime();
			// Unlike the other date filters here, this calls the one-argument contains on the
			// range.
			return getRange().contains(date);
		}
		return false;
	}

}
