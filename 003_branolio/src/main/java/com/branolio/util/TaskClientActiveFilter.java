/*
 * Matches a task when the client of its project is active, read through
 * task.getProject().getClient(); non-Task objects never match. Registered as code 706.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * tareas filtro cliente activo
 */
class TaskClientActiveFilter extends Filter {

	public TaskClientActiveFilter(Integer code) {
		super(code, "client.status.active");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			return task.getProject().getClient().isActive();
		}
		return false;
	}

}
