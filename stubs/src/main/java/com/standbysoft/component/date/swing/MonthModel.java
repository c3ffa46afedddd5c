// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.swing.event.MonthModelEvent;
import com.standbysoft.component.date.swing.event.MonthModelListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.event.EventListenerList;

/** The month a month component shows, and which day is today. */
public class MonthModel {

	private final EventListenerList listeners = new EventListenerList();
	private int year;
	private int month;
	private Date today;
	private Locale locale = Locale.getDefault();

	public MonthModel() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		today = startOfDay(new Date());
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	/** Shows the month (0-based), carrying months outside 0..11 into the year. */
	public void setMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		if (c.get(Calendar.YEAR) == this.year && c.get(Calendar.MONTH) == this.month)
			return;
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH);
		MonthModelEvent e = new MonthModelEvent(this);
		for (MonthModelListener l : listeners.getListeners(MonthModelListener.class))
			l.monthChanged(e);
	}

	public Date getToday() {
		return today;
	}

	public void setToday(Date date) {
		today = startOfDay(date != null ? date : new Date());
		MonthModelEvent e = new MonthModelEvent(this);
		for (MonthModelListener l : listeners.getListeners(MonthModelListener.class))
			l.todayChanged(e);
	}

	public boolean isToday(Date date) {
		return date != null && startOfDay(date).equals(today);
	}

	/** True for a date before the first day of the month. */
	public boolean isTrailingPrevious(Date date) {
		return date != null && date.before(getFirstDay());
	}

	/** True for a date after the last day of the month. */
	public boolean isTrailingNext(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDay());
		c.add(Calendar.MONTH, 1);
		return date != null && !date.before(c.getTime());
	}

	public Date getFirstDay() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getTime();
	}

	public String[] getMonthNames() {
		return new DateFormatSymbols(locale).getMonths();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void addMonthModelListener(MonthModelListener listener) {
		listeners.add(MonthModelListener.class, listener);
	}

	public void removeMonthModelListener(MonthModelListener listener) {
		listeners.remove(MonthModelListener.class, listener);
	}

	static Date startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
