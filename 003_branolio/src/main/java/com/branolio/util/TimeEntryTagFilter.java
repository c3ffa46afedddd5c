/*
 * Matches a time entry whose tags contain the filter's string argument, as held by the
 * StringFilter base; other object types never match. Registered as code 402.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.TimeEntry;

/**
 * time	entradas	filtro	tags
 */
class TimeEntryTagFilter extends StringFilter {
	
	public TimeEntryTagFilter(Integer code) {
		super(code);
	}
	
	@Override
	public boolean matches(Object obj) {
		if (obj instanceof TimeEntry) {
			TimeEntry entry = (TimeEntry) obj;
			String tag = getStringArg();
			return entry.getTags().contains(tag);
		}
		return false;
	}
	
}
