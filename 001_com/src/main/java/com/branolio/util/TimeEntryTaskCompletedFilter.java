package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

/**
 * Filter time entries whose task is completed
 */
class TimeEntryTaskCompletedFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TimeEntryTaskCompletedFilter(Integer id) {
		super(id, "task.status.completed");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) obj;
			Task task = timeEntry.getTask();
			// The completed state belongs to the entry's task, so every entry of one task matches
			// or fails together.
			return task.isCompleted();
		}
		return false;
	}

}
