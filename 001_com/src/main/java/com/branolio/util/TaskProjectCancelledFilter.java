package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;
import com.branolio.data.Task;

/**
 * Filter tasks from cancelled projects
 */
class TaskProjectCancelledFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TaskProjectCancelledFilter(Integer id) {
		// Same superclass string as ExpenseProjectCancelledFilter; both test the cancelled flag of
		// the owning project.
		super(id, "project.status.cancelled");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			Project project = task.getProject();
			return project.isCancelled();
		}
		return false;
	}

}
