// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.util.Calendar;
import java.util.Date;

import javax.swing.event.EventListenerList;

/** Listeners, bounds and the empty-selection rule shared by selection models. */
public abstract class AbstractDateSelectionModel implements DateSelectionModel {

	private final EventListenerList listeners = new EventListenerList();
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private boolean emptySelectionAllowed = true;
	private Date minimumAllowed;
	private Date maximumAllowed;

	public SelectionMode getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(SelectionMode mode) {
		selectionMode = mode;
	}

	public Date getMinimumAllowed() {
		return minimumAllowed;
	}

	/** Dates on days before this one can not be selected; null removes the bound. */
	public void setMinimumAllowed(Date date) {
		minimumAllowed = date;
	}

	public Date getMaximumAllowed() {
		return maximumAllowed;
	}

	public void setMaximumAllowed(Date date) {
		maximumAllowed = date;
	}

	public boolean isEmptySelectionAllowed() {
		return emptySelectionAllowed;
	}

	public void setEmptySelectionAllowed(boolean allowed) throws DateSelectionException {
		emptySelectionAllowed = allowed;
	}

	/** A date is selectable inside the bounds, compared by day; null only if an empty selection is allowed. */
	public boolean isDateSelectable(Date date) {
		if (date == null)
			return emptySelectionAllowed;
		if (minimumAllowed != null && startOfDay(date).before(startOfDay(minimumAllowed)))
			return false;
		if (maximumAllowed != null && startOfDay(date).after(startOfDay(maximumAllowed)))
			return false;
		return true;
	}

	public void addDateSelectionListener(DateSelectionListener listener) {
		listeners.add(DateSelectionListener.class, listener);
	}

	public void removeDateSelectionListener(DateSelectionListener listener) {
		listeners.remove(DateSelectionListener.class, listener);
	}

	protected void fireDateSelectionChanged(Date first, Date last) {
		DateSelectionEvent event = new DateSelectionEvent(this, first, last);
		for (DateSelectionListener l : listeners.getListeners(DateSelectionListener.class))
			l.dateSelectionChanged(event);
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
