/*
 * Windows radio button delegate that makes every button it installs non-opaque, so the parent's
 * background shows through.
 */
package com.branolio.util.laf.transparent;

import com.sun.java.swing.plaf.windows.WindowsRadioButtonUI;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import sun.awt.AppContext;

/**
 * Transparent RadioButtonUI plaf
 * 
 */
public class TransparentRadioButtonUI extends WindowsRadioButtonUI {
	
	private static final Object uiKey = new Object();
	
	public static ComponentUI createUI(JComponent b) {
		AppContext appContext = AppContext.getAppContext();
		// The delegate is cached in the current AppContext under a private key, so buttons in one
		// context share a single instance.
		WindowsRadioButtonUI ui = (WindowsRadioButtonUI) appContext.get(uiKey);
		if (ui == null) {
			ui = new TransparentRadioButtonUI();
			appContext.put(uiKey, ui);
		}
		return ui;
	}

	@Override
	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setOpaque(false);
	}

}
