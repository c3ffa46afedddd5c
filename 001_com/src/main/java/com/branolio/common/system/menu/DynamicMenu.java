package com.branolio.common.system.menu;

import com.branolio.common.system.tray.ClickableMenu;

/**
 * Tray menu whose items are rebuilt each time the tray icon is pressed, before the popup opens.
 */
public abstract class DynamicMenu extends ClickableMenu {

	public DynamicMenu(String label) {
		super(label);
	}

	public abstract void rebuild();

	@Override
	public void onActivate() {
		rebuild();
	}
}
