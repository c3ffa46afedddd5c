package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;
import com.branolio.data.Trip;

/**
 * Filter trips that are from finished projects
 */
class TripProjectFinishedFilter extends Filter2 {

	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public TripProjectFinishedFilter(Integer id) {
		super(id, "project.status.finished");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			// Expects every trip to have a project; a null project throws NullPointerException.
			Project project = trip.getProject();
			return project.isFinished();
		}
		return false;
	}

}
