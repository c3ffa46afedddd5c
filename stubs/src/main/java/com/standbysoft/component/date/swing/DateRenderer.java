// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import java.awt.Component;
import java.util.Date;

/** Paints one day of a month. */
public interface DateRenderer {

	Component getDateRendererComponent(JMonth month, Date date, boolean isSelected);
}
