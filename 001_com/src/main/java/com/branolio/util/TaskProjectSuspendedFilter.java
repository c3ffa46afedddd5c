package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;
import com.branolio.data.Task;

/**
 * Filter tasks that are from suspended projects
 */
class TaskProjectSuspendedFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TaskProjectSuspendedFilter(Integer id) {
		super(id, "project.status.suspended");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			// Expects each task to have a project; the suspended state comes from the project, not
			// the task.
			Project project = task.getProject();
			return project.isSuspended();
		}
		return false;
	}

}
