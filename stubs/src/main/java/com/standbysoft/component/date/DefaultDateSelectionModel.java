// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/** Keeps the selected dates in a sorted set; an interval holds one date a day, at the time of its first date. */
public class DefaultDateSelectionModel extends AbstractDateSelectionModel {

	private final TreeSet<Date> dates = new TreeSet<>();
	private Date anchor;

	public Date[] getSelectedDates() {
		return dates.toArray(new Date[0]);
	}

	public Date getAnchorSelectionDate() {
		return anchor;
	}

	public boolean isSelectionEmpty() {
		return dates.isEmpty();
	}

	public boolean isDateSelected(Date date) {
		if (date == null)
			return false;
		Date day = startOfDay(date);
		for (Date d : dates)
			if (startOfDay(d).equals(day))
				return true;
		return false;
	}

	/** No date is disabled unless the bounds exclude it. */
	public boolean isDisabled(Date date) {
		return false;
	}

	public void setEmptySelectionAllowed(boolean allowed) throws DateSelectionException {
		super.setEmptySelectionAllowed(allowed);
		if (!allowed && dates.isEmpty())
			setDateSelectionIterval(new Date(), new Date());
	}

	public void setDateSelectionIterval(Date first, Date last) {
		if (first == null || last == null) {
			removeAllDates();
			return;
		}
		List<Date> interval = interval(first, last);
		if (interval.isEmpty())
			return;
		dates.clear();
		dates.addAll(interval);
		anchor = first;
		fire();
	}

	public void addDateSelectionInterval(Date first, Date last) {
		if (getSelectionMode() != SelectionMode.MULTIPLE_INTERVAL) {
			setDateSelectionIterval(getSelectionMode() == SelectionMode.SINGLE ? last : first, last);
			return;
		}
		List<Date> interval = interval(first, last);
		if (interval.isEmpty())
			return;
		dates.addAll(interval);
		anchor = first;
		fire();
	}

	public void removeAllDates() {
		if (dates.isEmpty())
			return;
		dates.clear();
		anchor = null;
		fire();
	}

	private List<Date> interval(Date first, Date last) {
		List<Date> list = new ArrayList<>();
		if (last.before(first)) {
			Date t = first;
			first = last;
			last = t;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(first);
		Date end = startOfDay(last);
		while (!startOfDay(c.getTime()).after(end)) {
			if (isDateSelectable(c.getTime()))
				list.add(c.getTime());
			c.add(Calendar.DATE, 1);
		}
		return list;
	}

	private void fire() {
		if (dates.isEmpty())
			fireDateSelectionChanged(null, null);
		else
			fireDateSelectionChanged(dates.first(), dates.last());
	}
}
