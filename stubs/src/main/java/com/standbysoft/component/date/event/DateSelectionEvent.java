// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.event;

import java.util.Date;
import java.util.EventObject;

/** A change of the selected dates: the first and last date selected afterwards, both null when none is. */
public class DateSelectionEvent extends EventObject {

	private final Date firstDate;
	private final Date lastDate;

	public DateSelectionEvent(Object source, Date firstDate, Date lastDate) {
		super(source);
		this.firstDate = firstDate;
		this.lastDate = lastDate;
	}

	public Date getFirstDate() {
		return firstDate;
	}

	public Date getLastDate() {
		return lastDate;
	}
}
