// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date;

import com.standbysoft.component.date.event.DateSelectionListener;

import java.util.Date;

/** The dates selected in a date component. */
public interface DateSelectionModel {

	enum SelectionMode { SINGLE, SINGLE_INTERVAL, MULTIPLE_INTERVAL }

	SelectionMode getSelectionMode();

	void setSelectionMode(SelectionMode mode);

	/** The selected dates in ascending order, an empty array when nothing is selected. */
	Date[] getSelectedDates();

	/** The date the last selection started from, or null. */
	Date getAnchorSelectionDate();

	boolean isSelectionEmpty();

	/** True when the day of the date is selected. */
	boolean isDateSelected(Date date);

	boolean isDateSelectable(Date date);

	/** Replaces the selection with the days from first to last. */
	void setDateSelectionIterval(Date first, Date last);

	/** Adds the days from first to last; in the single modes it replaces the selection. */
	void addDateSelectionInterval(Date first, Date last);

	void removeAllDates();

	boolean isEmptySelectionAllowed();

	void setEmptySelectionAllowed(boolean allowed) throws DateSelectionException;

	void addDateSelectionListener(DateSelectionListener listener);

	void removeDateSelectionListener(DateSelectionListener listener);
}
