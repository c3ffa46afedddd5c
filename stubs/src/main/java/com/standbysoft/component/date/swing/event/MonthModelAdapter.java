// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.event;

public class MonthModelAdapter implements MonthModelListener {

	public void monthChanged(MonthModelEvent event) {
	}

	public void todayChanged(MonthModelEvent event) {
	}
}
