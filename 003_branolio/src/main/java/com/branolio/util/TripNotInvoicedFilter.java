/*
 * Accepts only Trip objects that are billable but not yet invoiced; non-billable trips and any
 * other object type are rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

class TripNotInvoicedFilter extends Filter {

	public TripNotInvoicedFilter(Integer code) {
		super(code, "trip.invoicedstatus.notinvoiced");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip objTrip = (Trip) obj;
			return objTrip.isBillable() && !objTrip.isInvoiced();
		}
		return false;
	}

}
