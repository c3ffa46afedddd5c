// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.event;

import java.util.EventListener;

public interface DateSelectionListener extends EventListener {

	void dateSelectionChanged(DateSelectionEvent event);
}
