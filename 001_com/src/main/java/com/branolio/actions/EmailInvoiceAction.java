/*
 * Emails one invoice or a list of them, given as the first action argument. It stops with an error
 * when the repository's template folder holds no invoice templates. It then makes sure each
 * invoice's client has an email address, offering to edit any client without one. One invoice goes
 * to InvoiceEmailDialog, and any other count goes to EmailInvoiceDialog.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.ui.client.EditClientDialog;
import com.branolio.ui.invoice.EmailInvoiceDialog;
import com.branolio.ui.invoice.InvoiceEmailDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EmailInvoiceAction extends BaseAction {

	public EmailInvoiceAction() {
		super(I18nSupport.getStringWithEllipsis("invoice.action.email"));
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		List<Invoice> invoices = new ArrayList<>();
		
		// A first argument that is neither an Invoice nor a List leaves the list empty, which
		// takes the multi-invoice branch with no client to check.
		if (arguments != null && arguments.length > 0) {
			if (arguments[0] instanceof Invoice) {
				invoices.add((Invoice) arguments[0]);
			} else if (arguments[0] instanceof List) {
				invoices = (List<Invoice>) arguments[0];
			}
			arguments = null;
		} else {
			return;
		}
		
		JFrame frame = WindowManager.getInstance().getActiveFrame();
		
		// Check if any templates are installed.
		File templatesFolder = Repository.getInstance().getInvoiceTemplatesFolder();
		// The custom options array gives the dialog a single Close button, and the action ends
		// whatever the user picks.
		if (SystemUtilities.getInvoiceTemplates(templatesFolder).isEmpty()) {
			// Notify user that no templates were found on disk.
			JOptionPane.showOptionDialog(frame, 
					I18nSupport.getStringWithFormat("template.notfound", new Object[] {templatesFolder}), 
					I18nSupport.getString("invoice.action.email"),  
					JOptionPane.YES_NO_OPTION,  
					JOptionPane.ERROR_MESSAGE, 
					null, 
					new Object[] {I18nSupport.getString("common.action.close")}, 
					null);
			return;
		}

		// Email.
		if (invoices.size() == 1) { 
			// Check that the client has a valid email.
			if (!checkClientEmail(frame, invoices.get(0).getClient())) {
				return;
			}
			
			JDialog dlg = new InvoiceEmailDialog(frame, invoices.get(0));
			dlg.pack();
			dlg.setLocationRelativeTo(frame);
			dlg.setVisible(true);
		} else {
			// Check that the clients have valid emails.
			for (Invoice invoice : invoices) {
				if (!checkClientEmail(frame, invoice.getClient())) {
					return;
				}
			}
			
			JDialog dlg = new EmailInvoiceDialog(frame, invoices);
			dlg.pack();
			dlg.setLocationRelativeTo(frame);
			dlg.setVisible(true);			
		}
	}
	
	/**
	 * Returns true at once for a non-empty email; otherwise any answer but Yes gives false. After
	 * Yes, the client dialog opens focused on its email field. The email is read again once
	 * setVisible returns, so the result says whether one was entered.
	 */
	private boolean checkClientEmail(JFrame frame, Client client) {
		if (client.getEmail().length() == 0) {
			if (JOptionPane.showConfirmDialog(frame, 
					I18nSupport.getStringWithFormat("invoice.action.email.message.missingrecipient", 
							new Object[] {client.getName()}), 
					I18nSupport.getString("invoice.action.email"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
				return false;
			}
			
			EditClientDialog dlg = new EditClientDialog(frame, client) {
				@Override
				protected void initFocus() {
					// The dialog opens with focus on the email field.
					WindowFocuser.attachFocusListener(this, emailField);
				}
			};
			dlg.pack();
			dlg.setLocationRelativeTo(frame);
			dlg.setVisible(true);
			
			return (client.getEmail().length() != 0);
		}
		return true;
	}
	
}
