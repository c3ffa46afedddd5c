package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;
import com.branolio.data.Task;

/**
 * Filter tasks that are from finished projects
 */
class TaskProjectFinishedFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TaskProjectFinishedFilter(Integer id) {
		// Same superclass string as ProjectFinishedFilter and TripProjectFinishedFilter; each
		// tests the finished flag through a different object.
		super(id, "project.status.finished");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			Project project = task.getProject();
			return project.isFinished();
		}
		return false;
	}

}
