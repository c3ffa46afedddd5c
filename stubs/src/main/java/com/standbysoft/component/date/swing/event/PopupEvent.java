// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.event;

import java.util.EventObject;

public class PopupEvent extends EventObject {

	public PopupEvent(Object source) {
		super(source);
	}
}
