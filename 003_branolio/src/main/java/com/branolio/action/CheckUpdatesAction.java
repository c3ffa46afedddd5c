/*
 * Menu action with mnemonic C that asks AutoUpdater to check for updates when performed.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.util.AutoUpdater;

import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Checks for available updates
 */
public class CheckUpdatesAction extends BaseAction {

	public CheckUpdatesAction() {
		super(I18nSupport.getString("update.action.checkupdates"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
	}

	@Override
	public void perform() {
		// Passes false to checkForUpdates; what that flag selects is decided inside AutoUpdater,
		// not here.
		AutoUpdater.checkForUpdates(false);
	}

}
