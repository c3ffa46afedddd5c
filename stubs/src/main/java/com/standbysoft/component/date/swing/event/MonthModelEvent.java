// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.event;

import java.util.EventObject;

public class MonthModelEvent extends EventObject {

	public MonthModelEvent(Object source) {
		super(source);
	}
}
