package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

/**
 * Filter projects that are finished
 */
class ProjectFinishedFilter extends Filter2 {

	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public ProjectFinishedFilter(Integer id) {
		super(id, "project.status.finished");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Project) {
			Project project = (Project) obj;
			// Reads the project's own finished flag; the task and trip variants reach it through a
			// parent.
			return project.isFinished();
		}
		return false;
	}

}
