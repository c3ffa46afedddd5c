// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.event;

public class WeekModelAdapter implements WeekModelListener {

	public void selectedWeekChanged(WeekModelEvent event) {
	}
}
