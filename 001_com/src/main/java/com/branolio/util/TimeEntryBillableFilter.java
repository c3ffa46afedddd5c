package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

/**
 * Filter time entries that are billable
 */
class TimeEntryBillableFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TimeEntryBillableFilter(Integer id) {
		super(id, "timeentry.billing.billable");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) obj;
			// Reads the entry's own billable flag, not its task's; objects that are not time
			// entries never match.
			return timeEntry.isBillable();
		}
		return false;
	}

}
