/*
 * Brings WindowManager's current window to the front. The action's small icon is cleared, so it
 * carries only its localized label.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Brings the current window to front.
 */
public class ShowWindowAction extends BaseAction {

	public ShowWindowAction() {
		super(I18nSupport.getString("application.action.showwindow"));
		putValue(Action.SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		WindowManager.getInstance().bringToFront();
	}

}
