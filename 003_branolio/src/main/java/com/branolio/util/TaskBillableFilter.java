/*
 * Matches tasks whose isBillable() is true; objects that are not a Task never match.
 * FilterRegistry registers it as code 700.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

/**
 * filtra	tareas	facturables
 */
class TaskBillableFilter extends Filter {

	public TaskBillableFilter(Integer code) {
		super(code, "task.billing.billable");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			return task.isBillable();
		}
		return false;
	}

}
