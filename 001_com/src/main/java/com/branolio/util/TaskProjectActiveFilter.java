package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;
import com.branolio.data.Task;

/**
 * Filter tasks that are from active projects
 */
class TaskProjectActiveFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TaskProjectActiveFilter(Integer id) {
		// Same superclass string as TimeEntryProjectActiveFilter; here the project is reached
		// directly from the task.
		super(id, "project.status.active");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			Project project = task.getProject();
			return project.isActive();
		}
		return false;
	}

}
