package com.branolio.util.swing;

import javax.swing.UIManager;

/**
 * Table and panel layout defaults taken from the settings.
 */
public final class LabeledPanels {

	private LabeledPanels() {
	}

	/**
	 * Tables created afterwards use this row height (the look and feel reads Table.rowHeight).
	 */
	public static void setRowHeight(int height) {
		UIManager.put("Table.rowHeight", height);
	}
}
