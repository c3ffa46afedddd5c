/*
 * Keeps Task objects whose due date lies within the date range that the filter resolves from its
 * range code; other types are rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.DateFilter;
import com.branolio.data.DateRange;
import com.branolio.data.Task;

import java.util.Date;

class TaskDateRangeFilter extends DateFilter {

	public TaskDateRangeFilter(Integer dateRangeCode) {
		super(dateRangeCode);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			Date dueDate = task.getDueDate();
			DateRange dateRange = getDateRange();
			// A range open at both ends means no restriction, so every task passes, even one
			// without a due date.
			if ((dateRange.getStartDate() == null) && (dateRange.getStopDate() == null)) {
				return true;
			} else {
				return ((dueDate != null) && (dateRange.contains(dueDate)));
			}
		}
		return false;
	}

}
