package com.branolio.common.system.tray;

import java.awt.Menu;

/**
 * Convenience {@link Menu} class allowing to react when the tray icon is pressed before the menu opens.
 */
public class ClickableMenu extends Menu {
	
	public ClickableMenu() {
		super();
	}
	
	public ClickableMenu(String label) {
		super(label);
	}
	
	public ClickableMenu(String label, boolean tearOff) {
		super(label, tearOff);
	}
	
	/**
	 * Called on each press of the tray icon when this menu is a direct item of the tray popup;
	 * does nothing by default.
	 */
	public void onActivate() {
	}
}
