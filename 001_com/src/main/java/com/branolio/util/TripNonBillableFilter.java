package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

/**
 * Filter trips that are non billable
 */
class TripNonBillableFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TripNonBillableFilter(Integer id) {
		super(id, "trip.billing.nonbillable");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			// Inverse of the trip's billable flag; non-trip objects, including null, never match.
			return !trip.isBillable();
		}
		return false;
	}

}
