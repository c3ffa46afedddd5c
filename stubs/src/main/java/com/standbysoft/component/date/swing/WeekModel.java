// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.swing.event.WeekModelListener;

import java.util.Date;

/** The week selected in a month view, its days of the week in display order and the week numbering. */
public interface WeekModel {

	int getSelectedYear();

	/** The selected week of the year, -1 when none is. */
	int getSelectedWeek();

	void setSelectedWeek(int year, int week);

	/** The selected day of the week, -1 when none is. */
	int getSelectedDow();

	/** The Calendar days of the week in display order. */
	int[] getDows();

	void setFirstDayOfWeek(int dow);

	int getWeekOfYear(Date date);

	void addWeekModelListener(WeekModelListener listener);

	void removeWeekModelListener(WeekModelListener listener);
}
