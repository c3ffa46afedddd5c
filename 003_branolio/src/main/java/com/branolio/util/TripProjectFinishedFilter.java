/*
 * Matches a trip when its project reports isFinished() as true; objects that are not a Trip never
 * match. FilterRegistry registers it as code 803.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

/**
 * Filtra	viajes	de	proyectos	finalizados	
 */
class TripProjectFinishedFilter extends Filter {

	public TripProjectFinishedFilter(Integer code) {
		super(code, "project.status.finished");		
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			return trip.getProject().isFinished();
		}
		return false;
	}

}
