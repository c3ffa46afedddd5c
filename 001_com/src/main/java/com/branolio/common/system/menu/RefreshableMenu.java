package com.branolio.common.system.menu;

import com.branolio.common.system.tray.ClickableMenu;

/**
 * Tray menu whose items are refreshed each time the tray icon is pressed, before the popup opens.
 */
public abstract class RefreshableMenu extends ClickableMenu {

	public RefreshableMenu(String label) {
		super(label);
	}

	public abstract void refresh();

	@Override
	public void onActivate() {
		refresh();
	}
}
