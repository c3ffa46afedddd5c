package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.TimeEntry;

/**
 * Keeps time entries whose task belongs to a project that is not finished. Anything other than a
 * TimeEntry never matches.
 */
class TimeEntryProjectNotFinishedFilter extends Filter {

	public TimeEntryProjectNotFinishedFilter(Integer code) {
		super(code, "project.status.notfinished");
	}

	/**
	 * Returns information about whether the specified object passes this filter.
	 * 
	 * @param o
	 *            Object which condition should be tested to determine inclusion in
	 *            the result set.
	 * @return {@code true} if specified object satisfies filters condition;
	 *         {@code false} otherwise.
	 */
	@Override
	public boolean matches(Object o) {
		if (o instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) o;
			return !timeEntry.getTask().getProject().isFinished();
		}

		return false;
	}

}
