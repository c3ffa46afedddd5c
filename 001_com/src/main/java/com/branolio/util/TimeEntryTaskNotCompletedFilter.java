package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

/**
 * Filter time entries whose task is not completed
 */
class TimeEntryTaskNotCompletedFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TimeEntryTaskNotCompletedFilter(Integer id) {
		// Same superclass string as TaskNotCompletedFilter; this one tests the time entry's task
		// rather than a task directly.
		super(id, "task.status.notcompleted");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) obj;
			Task task = timeEntry.getTask();
			return !task.isCompleted();
		}
		return false;
	}

}
