/*
 * Matches tasks whose isBillable() is false, the opposite of code 700; objects that are not a Task
 * never match. Registered as code 701.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * filtro	de	tareas
 */
class TaskNonBillableFilter extends Filter {

	public TaskNonBillableFilter(Integer code) {
		super(code, "task.billing.nonbillable");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			return ! task.isBillable();
		}
		return false;
	}

}
