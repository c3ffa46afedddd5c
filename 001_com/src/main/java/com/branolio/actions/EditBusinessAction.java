/*
 * Opens the business settings dialog for the object returned by Repository.getData(), owned by the
 * active frame and centred over it after pack() sizes it.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.ui.currency.BusinessSettingsDialog;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class EditBusinessAction extends BaseAction {

	public EditBusinessAction() {
		super(I18nSupport.getString("business.action.edit"));
		putValue(Action.SMALL_ICON, null);
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_B);
	}
	
	@Override
	public void perform() {
		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		// The dialog receives this object directly, with no copy made here, and no action argument
		// is read.
		Business business = Repository.getInstance().getData();
		
		JDialog dlg = new BusinessSettingsDialog(activeFrame, business);
		dlg.pack();
		dlg.setLocationRelativeTo(activeFrame);
		dlg.setVisible(true);
	}
	
}
