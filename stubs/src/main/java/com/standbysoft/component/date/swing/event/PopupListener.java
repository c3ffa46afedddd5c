// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.event;

import java.util.EventListener;

/** Told before the month popup of a date picker shows or hides. */
public interface PopupListener extends EventListener {

	void popupWillBecomeVisible(PopupEvent event);

	void popupWillBecomeInvisible(PopupEvent event);
}
