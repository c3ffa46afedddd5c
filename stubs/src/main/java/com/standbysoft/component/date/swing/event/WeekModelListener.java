// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.event;

import java.util.EventListener;

public interface WeekModelListener extends EventListener {

	void selectedWeekChanged(WeekModelEvent event);
}
