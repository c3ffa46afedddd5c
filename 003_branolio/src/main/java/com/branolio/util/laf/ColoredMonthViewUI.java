package com.branolio.util.laf;

import com.branolio.Main;
import com.standbysoft.component.date.swing.plaf.basic.DefaultMonthViewUI;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;

public class ColoredMonthViewUI extends DefaultMonthViewUI {

	/**
	 * Creates a new month view UI delegate.
	 * 
	 * @return a new month view UI delegate
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ColoredMonthViewUI();
	}
	
	@Override
	protected void initializeDefaults() {
		super.initializeDefaults();
		// Runs after the superclass defaults; UIManager.put changes the shared defaults, so later
		// month views also get this title color.
		UIManager.put("MonthView.titleBackground", new ColorUIResource(Main.APPLICATION_COLOR1));
    }

}
