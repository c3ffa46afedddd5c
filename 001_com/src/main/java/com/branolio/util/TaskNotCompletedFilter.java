/*
 * Matches tasks whose isCompleted is false; anything that is not a Task, null included, is
 * rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Task;

/**
 * Filter tasks that are not completed
 */
class TaskNotCompletedFilter extends Filter2 {

	public TaskNotCompletedFilter(Integer id) {
		super(id, "task.status.notcompleted");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			return !task.isCompleted();
		}
		return false;
	}

}
