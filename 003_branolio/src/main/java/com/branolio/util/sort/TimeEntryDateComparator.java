/*
 * Orders time entries by ascending date, placing entries without a date after dated ones.
 */
package com.branolio.util.sort;

import com.branolio.data.TimeEntry;

import java.util.Comparator;
import java.util.Date;

public class TimeEntryDateComparator implements Comparator<TimeEntry> {

	@Override
	public int compare(TimeEntry entry1, TimeEntry entry2) {
		// A null entry compares equal to anything, so nulls keep no fixed position.
		if ((entry1 == null) || (entry2 == null)) {
			return 0;
		}
		Date date1 = entry1.getDate();
		Date date2 = entry2.getDate();
		if ((date1 == null) && (date2 == null)) {
			return 0;
		} else if (date1 == null) {
			return 1;
		} else if (date2 == null) {
			return -1;
		}
		return date1.compareTo(date2);
	}

}
