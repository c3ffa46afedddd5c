/*
 * Keeps a Task when the range set on this filter contains the task's start date. Any other object
 * is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.Task;

/**
 * Filter tasks by start date.
 */
class TaskStartDateFilter extends AbstractDateRangeFilter {

	public TaskStartDateFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			return getRange().contains(((Task) obj).getStartDate(), false);
		}
		return false;
	}

}
