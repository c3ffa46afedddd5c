/*
 * Opens the server-address dialog over whichever frame is currently active, packing it to its
 * preferred size and centring it on that frame; the action's label is shown with a trailing
 * ellipsis.
 */
package com.branolio.ui.sync;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class ChangeServerAddressAction extends BaseAction {

	public ChangeServerAddressAction() {
		super(I18nSupport.getStringWithEllipsis("slaverepository.action.changeserveraddress"));
	}

	public void actionPerformed(ActionEvent e) {
		
		JFrame frame = WindowManager.getInstance().getActiveFrame();

		ChangeServerAddressDialog dialog = new ChangeServerAddressDialog(frame);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);		
	}
}
