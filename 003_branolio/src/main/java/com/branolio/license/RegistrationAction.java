/*
 * Menu action, labelled with the registration text plus an ellipsis, that opens a
 * RegistrationDialog2 centred over the window manager's current frame. Unlike LicenseDialog's
 * Register button, it does not re-read or check the license afterwards.
 */
package com.branolio.license;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Registration action.
 */
public class RegistrationAction extends BaseAction {

	/**
	 * Creates a new instance.
	 */
	public RegistrationAction() {
		super(I18nSupport
				.getStringWithEllipsis("license.registration.action"));
	}

	@Override
	public void perform() {
		JFrame parentFrame = WindowManager.getInstance().getCurrentFrame();

		JDialog licenseDialog = new RegistrationDialog2(parentFrame);
		licenseDialog.pack();
		licenseDialog.setLocationRelativeTo(parentFrame);
		licenseDialog.setVisible(true);
	}

}
