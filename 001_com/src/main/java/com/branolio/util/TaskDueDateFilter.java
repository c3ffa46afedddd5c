package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.Task;

import java.util.Date;

/**
 * Filter tasks by due date.
 * Allows to filter by a range of due dates.
 */
class TaskDueDateFilter extends AbstractDateRangeFilter {

	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public TaskDueDateFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			Date date = task.getDueDate();
			// Calls the two-argument contains with false, as every date filter here does except
			// TripStartDateFilter.
			return getRange().contains(date, false);
		}
		return false;
	}

}
