package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.Project;

import java.util.Date;

/**
 * Filter projects by start date.
 */
class ProjectStartDateFilter extends AbstractDateRangeFilter {

	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public ProjectStartDateFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Project) {
			Project project = (Project) obj;
			Date date = project.getStartDate();
			// Tested against the project's start date only, with the same two-argument contains as
			// the other date filters.
			return getRange().contains(date, false);
		}
		return false;
	}

}
