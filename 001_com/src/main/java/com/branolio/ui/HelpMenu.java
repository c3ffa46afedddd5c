/*
 * Builds the fixed Help menu once in its constructor from shared ActionManager actions, in three
 * separated groups: contents, quick start and what's new; website and license registration; update
 * check and About. Nothing rebuilds it later.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.lang.SystemUtils;

class HelpMenu extends JMenu {

	public HelpMenu() {
		super(I18nSupport.getMenu("application.menu.help"));
		this.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.help"));
		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.HELP_CONTENTS)));
		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.HELP_QUICK_START)));
		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.HELP_WHATSNEW)));
		addSeparator();
		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.HELP_WEBSITE)));
		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.APPLICATION_LICENSE_REGISTRATION)));
		addSeparator();
		add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.HELP_CHECKUPDATES)));
		// About is left out on macOS, so there the last group holds only the update check.
		if(!SystemUtils.IS_OS_MAC_OSX) {
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.HELP_ABOUT)));
		}
	}
}
