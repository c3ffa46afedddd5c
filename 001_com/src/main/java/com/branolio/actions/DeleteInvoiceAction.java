/*
 * Deletes the invoice passed as the first action argument after a yes/no confirmation that names
 * its number, handing the removal to SyncUtils with the repository's DAO access.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DeleteInvoiceAction extends BaseAction {

	public DeleteInvoiceAction() {
		super(I18nSupport.getString("invoice.action.delete"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Invoice invoice = null;

		if(this.arguments != null && this.arguments.length > 0) {
			invoice = (Invoice)this.arguments[0];
		} else {
			return;
		}

		// Cleared before the dialog, so a later invocation without arguments returns early instead
		// of reusing this invoice.
		this.arguments = null;

		int confirm = JOptionPane.showConfirmDialog(WindowManager.getInstance().getActiveFrame(), I18nSupport.getStringWithFormat("invoice.message.deletewarning", invoice.getNumber()), I18nSupport.getString("invoice.action.delete"), JOptionPane.YES_NO_OPTION);

		if(confirm == JOptionPane.YES_OPTION) {
			SyncUtils.delete(invoice, Repository.getInstance().getDAOAccess());
		}
	}

}
