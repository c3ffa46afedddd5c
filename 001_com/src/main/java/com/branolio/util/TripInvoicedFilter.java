package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

/**
 * Filter trips that are invoiced
 */
class TripInvoicedFilter extends Filter2 {

    /**
     * Constructor
     * 
     * @param id the filter id
     */
    public TripInvoicedFilter(Integer id) {
	super(id, "trip.invoicedstatus.invoiced");
    }

    @Override
    public boolean matches(Object obj) {
	if (obj instanceof Trip) {
	    Trip trip = (Trip) obj;
	    // Matches only on the trip's invoiced flag; non-trip objects never match.
	    return trip.isInvoiced();
	}
	return false;
    }

}
