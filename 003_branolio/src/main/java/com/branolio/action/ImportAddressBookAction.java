/*
 * Opens the client address-book import dialog over the current frame, sized to its contents and
 * centred, from a menu item with an ellipsis label and mnemonic A.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.thirdparty.addressbook.ClientsImportAddressBookDialog;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Shows a dialog that allows users to import data from their address book
 */
public class ImportAddressBookAction extends BaseAction {

	public ImportAddressBookAction() {
		super(I18nSupport.getStringWithEllipsis("addressbook.action.import"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
	}

	@Override
	public void perform() {
		JFrame frame = WindowManager.getInstance().getCurrentFrame();

		JDialog dialog = new ClientsImportAddressBookDialog(frame);
		// pack comes before setLocationRelativeTo so that the centring is computed from the packed
		// size.
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		// The dialog is owned by the current frame, so it stays tied to whichever window is
		// active.
		dialog.setVisible(true);
		
	}
	
}
