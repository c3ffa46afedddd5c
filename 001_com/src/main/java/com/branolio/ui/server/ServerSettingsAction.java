package com.branolio.ui.server;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Opens the REST server settings dialog from the server menu.
 */
public class ServerSettingsAction extends BaseAction {

	public ServerSettingsAction() {
		super(I18nSupport.getStringWithEllipsis("server.action.settings"));
	}

	@Override
	public void perform() {
		JFrame frame = WindowManager.getInstance().getActiveFrame();
		JDialog dialog = new ServerSettingsDialog(frame);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

}
