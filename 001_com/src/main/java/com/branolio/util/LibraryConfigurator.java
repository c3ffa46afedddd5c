package com.branolio.util;

import com.branolio.util.laf.ColoredMonthViewUI;

import javax.swing.UIManager;

/**
 * Configures the desktop libraries once the settings are loaded: the month view of the date
 * pickers and the Windows taskbar process id.
 */
public final class LibraryConfigurator {

	private LibraryConfigurator() {
	}

	public static void configure() {
		UIManager.put("MonthViewUI", ColoredMonthViewUI.class.getName());
		WindowsTaskbar.initProcessId();
	}
}
