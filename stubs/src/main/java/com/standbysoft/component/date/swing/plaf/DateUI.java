// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/** Base of the UI delegates of the date components. */
public abstract class DateUI extends ComponentUI {

	/** The UI's defaults as key, value pairs. */
	protected Object[] createDefaults() {
		return new Object[0];
	}

	/** Puts the defaults that are missing into the UIManager. */
	protected void initializeDefaults() {
		Object[] defaults = createDefaults();
		for (int i = 0; i < defaults.length; i += 2)
			if (UIManager.get(defaults[i]) == null && defaults[i + 1] != null)
				UIManager.put(defaults[i], defaults[i + 1]);
	}

	/** Applies the ".font", ".foreground" and ".background" defaults to the given component. */
	protected void applyDefaults(JComponent target) {
		Object[] defaults = createDefaults();
		for (int i = 0; i + 1 < defaults.length; i += 2) {
			String key = String.valueOf(defaults[i]);
			if (key.endsWith(".font") && defaults[i + 1] instanceof Font)
				target.setFont((Font) defaults[i + 1]);
			else if (key.endsWith(".foreground") && defaults[i + 1] instanceof Color)
				target.setForeground((Color) defaults[i + 1]);
			else if (key.endsWith(".background") && defaults[i + 1] instanceof Color)
				target.setBackground((Color) defaults[i + 1]);
		}
	}
}
