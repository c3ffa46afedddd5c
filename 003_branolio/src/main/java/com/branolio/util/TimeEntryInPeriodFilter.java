/*
 * Keeps time entries whose date lies in the range held by the DateFilter base, tested with
 * getDateRange().contains; non-TimeEntry objects never match. Registered as code 400.
 */
package com.branolio.util;

import com.branolio.common.filter.DateFilter;
import com.branolio.data.TimeEntry;

import java.util.Date;

/**
 * time	entradas	filtro	en	perido	tiempo
 */
class TimeEntryInPeriodFilter extends DateFilter {

	public TimeEntryInPeriodFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof TimeEntry) {
			TimeEntry entry = (TimeEntry) obj;
			Date date = entry.getDate();
			return getDateRange().contains(date);
		}
		return false;
	}

}
