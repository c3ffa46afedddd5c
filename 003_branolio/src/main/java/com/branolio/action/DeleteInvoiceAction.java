/*
 * Deletes the invoice passed as the action's first argument, but only after the user confirms a
 * yes/no warning over the current frame. The argument array is cleared once read, and the deletion
 * goes through SyncUtils with the repository's DAO access.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Deletes an invoice.
 */
public class DeleteInvoiceAction extends BaseAction {

	public DeleteInvoiceAction() {
		super(I18nSupport.getString("invoice.action.delete"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Invoice invoice = null;
		// With no arguments the action returns without showing anything.
		if (arguments != null && arguments.length > 0) {
			invoice = (Invoice) arguments[0];
			// do not provide the invoice as argument outside this action
			arguments = null;
		} else {
			return;
		}
		
		JFrame mainWindow = WindowManager.getInstance().getCurrentFrame();
		
		// The warning is formatted with the invoice number. Closing the dialog returns a value
		// other than YES_OPTION, so nothing is deleted.
		int response = JOptionPane.showConfirmDialog(mainWindow, I18nSupport.getStringWithFormat("invoice.message.deletewarning", new Object[] { invoice.getNumber() }), I18nSupport.getString("invoice.action.delete"), JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) {
			SyncUtils.delete(invoice, Repository.getInstance().getDAOAccess());
		}

	}
}
