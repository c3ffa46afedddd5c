/*
 * Builds the account menu: a disabled header naming the logged-in person and username, then the
 * shared settings and logout actions. It is built in the constructor and rebuilt each time the
 * menu opens, so the header tracks the repository's current person.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.repository.Repository;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class AccountMenu extends JMenu {

	private Repository repository;

	public AccountMenu(Repository repository) {
		super(I18nSupport.getMenu("application.menu.account"));
		this.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.account"));
		this.repository = repository;
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				buildMenu();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		buildMenu();
	}

	private void buildMenu() {
		// Clears earlier items first, since without it each opening would append another copy of
		// all three items.
		removeAll();

		JMenuItem headerItem = new JMenuItem(
				I18nSupport.getStringWithFormat(
						"person.account.loggedin", 
						new Object[] {
								repository.getPerson().getName(), 
								repository.getPerson().getUsername()}));
		// Disabled so the header reads as a label and cannot be clicked.
		headerItem.setEnabled(false);
		add(headerItem);

		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.ACCOUNT_SETTINGS)));
		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.ACCOUNT_LOGOUT)));
	}
}
