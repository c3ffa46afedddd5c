// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf;

import javax.swing.plaf.ComponentUI;

/** Base of the UI delegates of the date components. */
public abstract class DateUI extends ComponentUI {
}
