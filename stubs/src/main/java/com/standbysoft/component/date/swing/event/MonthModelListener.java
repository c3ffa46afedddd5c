// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.event;

import java.util.EventListener;

public interface MonthModelListener extends EventListener {

	/** The shown month or year changed. */
	void monthChanged(MonthModelEvent event);

	void todayChanged(MonthModelEvent event);
}
