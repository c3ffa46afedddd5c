// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.event;

/** Empty listener to override. */
public class DateSelectionAdapter implements DateSelectionListener {

	public void dateSelectionChanged(DateSelectionEvent event) {
	}
}
