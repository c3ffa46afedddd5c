/*
 * Opens the e-mail dialog for the single invoice passed as the first action argument. It does so
 * only when the repository's templates folder yields at least one invoice template. With no
 * templates it shows an error naming the folder and stops. The dialog receives a one-element list
 * holding the invoice.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.ui.invoice.EmailInvoiceDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows a dialog that allows users to configure and send invoices via e-mail
 */
public class EmailInvoiceAction extends BaseAction {

	public EmailInvoiceAction() {
		super(I18nSupport.getStringWithEllipsis("invoice.action.email"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Invoice invoice = null;
		if (arguments != null && arguments.length > 0) {
			invoice = (Invoice) arguments[0];
			// do not provide the invoice as argument outside this action
			arguments = null;
		} else {
			return;
		}

		JFrame frame = WindowManager.getInstance().getCurrentFrame();

		File templateFile = Repository.getInstance().getInvoiceTemplatesFolder();
		// An empty template list stops the action before any dialog is built.
		if (SystemUtilities.getInvoiceTemplates(templateFile).isEmpty()) {
			String message = MessageFormat.format(I18nSupport.getString("template.notfound"), templateFile);
			// The options array supplies a single Close button, so YES_NO_OPTION has no effect and
			// the returned choice is ignored.
			JOptionPane.showOptionDialog(frame, message, I18nSupport.getString("invoice.action.email"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[] { I18nSupport.getString("common.action.close") }, null);
			return;
		}

		// singletonList wraps the one invoice to fit the dialog's list parameter, which can take
		// several invoices.
		JDialog dialog = new EmailInvoiceDialog(frame, Collections.singletonList(invoice));
		// pack runs before setLocationRelativeTo so that centring uses the dialog's final size.
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

}
