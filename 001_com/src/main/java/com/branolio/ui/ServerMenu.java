/*
 * Builds the Server menu with one start-or-stop item and a server settings item. rebuildItems runs
 * in the constructor and on each selection, so the toggle label follows the repository's current
 * server state.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The application's server menu. 
 */
@SuppressWarnings("serial")class ServerMenu extends JMenu {
	public ServerMenu() {
		super(I18nSupport.getMenu("application.menu.server"));
		setMnemonic(I18nSupport.getMenuMnemonic("application.menu.server"));
		addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				rebuildItems();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
				// do nothing
			}

			@Override
			public void menuCanceled(MenuEvent e) {
				// do nothing
			}
		});
		rebuildItems();
	}


	@SuppressWarnings("serial")
	private void rebuildItems() {
		removeAll();
		// The item shown is the opposite of the current state. Each toggle sets the repository
		// state and stores the same value in the serverEnabled setting, so the choice persists.
		if (Repository.getInstance().isServerEnabled()) {
			add(new AbstractAction(I18nSupport.getString("server.action.stop")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					Repository.getInstance().setServerEnabled(false);
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEnabled,
							Boolean.valueOf(false));
				}
			});
		} else {
			add(new AbstractAction(I18nSupport.getString("server.action.start")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					Repository.getInstance().setServerEnabled(true);
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEnabled,
							Boolean.valueOf(true));
				}
			});
		}
		// The settings item is present whether or not the server runs.
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.SERVER_SETTINGS)));
	}
}
