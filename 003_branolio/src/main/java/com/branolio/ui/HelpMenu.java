/*
 * Builds the Help menu once, at construction, from shared actions that the ActionManager looks up
 * by key, so each item runs and shows whatever that action defines. Which items appear depends on
 * the stored serial number and on the operating system, and both are read only at construction
 * time.
 */
package com.branolio.ui;

import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.settings.Settings;
import com.branolio.settings.PreferenceKeys;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.lang.SystemUtils;

/**
 *	Help menu
 */
class HelpMenu extends JMenu {

	/**
	 * 	Constructor
	 */
	public HelpMenu() {
		super(I18nSupport.getMenu("application.menu.help"));
		setMnemonic(I18nSupport.getMenuMnemonic("application.menu.help"));

		
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.HELP_CONTENTS)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.HELP_QUICK_START)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.HELP_WHATS_NEW)));
		addSeparator();
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.HELP_WEBSITE)));
		
		// Shown unless the stored license is a trial one
		try {
			// Any exception thrown while reading or parsing the serial number is swallowed by the
			// empty catch below, and the purchase item is then left out.
			String serialNumber = Settings.getInstance().getString(PreferenceKeys.serialNumber);
			License license = LicenseParser.parse(serialNumber);
			// A null license, meaning the stored serial number parsed to nothing, also adds the
			// purchase item.
			if (license == null || !license.isTrial()) {
				add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.HELP_PURCHASE)));
			}
		} catch (Exception e) {}
		
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.APPLICATION_ENTER_LICENSE)));
		addSeparator();
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.HELP_CHECK_UPDATES)));
		
		// Mac OSX uses the default menu items
		if (!SystemUtils.IS_OS_MAC_OSX) {
			// On other systems the About item closes the menu, after the update check item.
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.HELP_ABOUT)));
		}
		
	}
	

}
