/*
 * Opens the client editing dialog for the client given as the first action argument, centred over
 * the active frame.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.ui.client.EditClientDialog;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class EditClientAction extends BaseAction {
	
	public EditClientAction() {
		super(I18nSupport.getString("client.action.edit"));
		putValue(Action.SMALL_ICON, null);
	}
	
	@Override
	public void perform() {
		Client client = null;
		
		// With no arguments nothing opens. Clearing them after use makes a later run without new
		// arguments return here rather than reopen this client.
		if (arguments != null && arguments.length > 0) {
			client = (Client) arguments[0];
			arguments = null;
		} else {
			return;
		}
		
		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		JDialog dlg = new EditClientDialog(activeFrame, client);
		dlg.pack();
		dlg.setLocationRelativeTo(activeFrame);
		dlg.setVisible(true);
	}

}
