/*
 * Matches projects whose location contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Project;

/**
 * Filter projects by location
 */
class ProjectLocationFilter extends AbstractSearchFilter {

	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public ProjectLocationFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Project) {
			Project project = (Project) obj;
			String text = getText();
			String location = project.getLocation();
			// An empty search text matches every project; a project with a null location throws
			// NullPointerException.
			return location.toLowerCase().indexOf(text.toLowerCase()) != -1;
		}
		return false;
	}

}
