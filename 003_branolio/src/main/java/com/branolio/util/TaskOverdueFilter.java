/*
 * Matches tasks for which isOverdue() returns true and rejects any other object type.
 * FilterRegistry registers it as code 704.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * tareas filtro retrasado
 */
class TaskOverdueFilter extends Filter {

	public TaskOverdueFilter(Integer code) {
		super(code, "task.status.overdue");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			return task.isOverdue();
		}
		return false;
	}

}
