/*
 * Matches a trip whose project's client is not active, read through trip.getProject().getClient();
 * any object that is not a Trip is rejected. Registered as code 801.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

/**
 * Filtra los viejates de clientes no activos
 */
class TripClientNotActiveFilter extends Filter {

	public TripClientNotActiveFilter(Integer code) {
		super(code, "client.status.notactive");
	} 
 
	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			return !trip.getProject().getClient().isActive();
		}
		return false;
	}

}
