// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date;

/** Thrown when a selection setting can not be applied to the current selection. */
public class DateSelectionException extends Exception {

	public DateSelectionException(String message) {
		super(message);
	}
}
