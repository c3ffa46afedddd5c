package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

/**
 * Filter time entries that are from active projects
 */
class TimeEntryProjectActiveFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TimeEntryProjectActiveFilter(Integer id) {
		super(id, "project.status.active");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) obj;
			Task task = timeEntry.getTask();
			// Expects every entry to have a task and every task a project; a null in this chain
			// throws.
			Project project = task.getProject();
			return project.isActive();
		}
		return false;
	}

}
