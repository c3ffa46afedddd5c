/*
 * Deletes a recurring invoice taken from the first action argument, but only when its invoice list
 * is empty; otherwise it shows a warning and stops. Deletion also needs a yes in a confirmation
 * dialog that names the recurring invoice.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeleteRecurringInvoiceAction extends BaseAction {

	public DeleteRecurringInvoiceAction() {
		super(I18nSupport.getString("recurringinvoice.action.delete"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		RecurringInvoice recurringInvoice = null;

		if(this.arguments != null && this.arguments.length > 0) {
			recurringInvoice = (RecurringInvoice)this.arguments[0];
		} else {
			return;
		}

		// Cleared before any dialog, so the next call without arguments returns early rather than
		// acting on this recurring invoice again.
		this.arguments = null;

		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		// A recurring invoice that still has invoices attached cannot be removed here; the user
		// only gets a warning.
		if(!recurringInvoice.getInvoices().isEmpty()) {
			JOptionPane.showMessageDialog(activeFrame, I18nSupport.getString("recurringinvoice.message.nondeletablewarning"), I18nSupport.getString("recurringinvoice.action.delete"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		int confirm = JOptionPane.showConfirmDialog(activeFrame, I18nSupport.getStringWithFormat("recurringinvoice.message.deletewarning", recurringInvoice.getName()), I18nSupport.getString("recurringinvoice.action.delete"), JOptionPane.YES_NO_OPTION);

		if(confirm == JOptionPane.YES_OPTION) {
			Repository.getInstance().getDAOAccess().getRecurringInvoiceDAO().removeRecurringInvoice(recurringInvoice);
		}
	}

}
