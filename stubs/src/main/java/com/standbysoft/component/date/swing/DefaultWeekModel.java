// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.swing.event.WeekModelEvent;
import com.standbysoft.component.date.swing.event.WeekModelListener;

import java.util.Calendar;
import java.util.Date;

import javax.swing.event.EventListenerList;

/** Week numbers by the default calendar, or ISO 8601 (weeks from Monday, week 1 holding 4 January) when enabled. */
public class DefaultWeekModel implements WeekModel {

	private final EventListenerList listeners = new EventListenerList();
	private int selectedYear = -1;
	private int selectedWeek = -1;
	private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	private boolean weekNumberISOFormatEnabled;

	public int getSelectedYear() {
		return selectedYear;
	}

	public int getSelectedWeek() {
		return selectedWeek;
	}

	public void setSelectedWeek(int year, int week) {
		if (year == selectedYear && week == selectedWeek)
			return;
		selectedYear = year;
		selectedWeek = week;
		WeekModelEvent e = new WeekModelEvent(this);
		for (WeekModelListener l : listeners.getListeners(WeekModelListener.class))
			l.selectedWeekChanged(e);
	}

	public int getSelectedDow() {
		return -1;
	}

	public int[] getDows() {
		int[] dows = new int[7];
		for (int i = 0; i < 7; i++)
			dows[i] = (firstDayOfWeek - 1 + i) % 7 + 1;
		return dows;
	}

	public void setFirstDayOfWeek(int dow) {
		firstDayOfWeek = dow;
	}

	public void setWeekNumberISOFormatEnabled(boolean enabled) {
		weekNumberISOFormatEnabled = enabled;
	}

	public boolean isWeekNumberISOFormatEnabled() {
		return weekNumberISOFormatEnabled;
	}

	public int getWeekOfYear(Date date) {
		Calendar c = Calendar.getInstance();
		if (weekNumberISOFormatEnabled) {
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.setMinimalDaysInFirstWeek(4);
		} else {
			c.setFirstDayOfWeek(firstDayOfWeek);
		}
		c.setTime(date);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	public void addWeekModelListener(WeekModelListener listener) {
		listeners.add(WeekModelListener.class, listener);
	}

	public void removeWeekModelListener(WeekModelListener listener) {
		listeners.remove(WeekModelListener.class, listener);
	}
}
