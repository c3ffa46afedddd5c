package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Task;

/**
 * Filter tasks that are non billable
 */
class TaskNonBillableFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TaskNonBillableFilter(Integer id) {
		super(id, "task.billing.nonbillable");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			// Inverse of the task's billable flag; non-task objects, including null, never match.
			return !task.isBillable();
		}
		return false;
	}

}
