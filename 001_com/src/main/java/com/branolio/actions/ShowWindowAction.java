/*
 * Brings the application window forward through WindowManager.activate; the small icon is cleared
 * so the entry appears with its text label alone.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;

import java.awt.event.ActionEvent;

public class ShowWindowAction extends BaseAction {

	public ShowWindowAction() {
		super(I18nSupport.getString("application.action.showwindow"));

		putValue(SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		WindowManager.getInstance().activate();
	}
}
