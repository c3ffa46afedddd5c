/*
 * Opens the payment-creation dialog, optionally for an invoice passed in through the action
 * arguments. When that invoice is cancelled, the user must confirm first, and the invoice is
 * reactivated and saved before the dialog opens.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.payment.PaymentCreateDialog;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Creates a new Payment.
 */
public class NewPaymentAction extends BaseAction {

	public NewPaymentAction() {
		super(I18nSupport.getString("payment.action.new"));
		putValue(Action.MNEMONIC_KEY, new Integer('A'));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent aEvent) {
		Invoice invoice = null;
		// Non-Invoice arguments are ignored; if several invoices are passed, the last one wins.
		if ((arguments != null) && (arguments.length > 0)) {
			for (int i = 0; i < arguments.length; i++) {
				Object controller = arguments[i];
				if (controller instanceof Invoice) {
					invoice = (Invoice) controller;
				}
			}
		}
		// Cleared so that a later invocation, for example from the menu, does not reuse a stale
		// invoice.
		arguments = null;
		JFrame parentFrame = WindowManager.getInstance().getCurrentFrame();
		// handle the special case of adding a payment to a cancelled invoice
		if ((invoice != null) && invoice.isCancelled()) {
			String title = I18nSupport.getString("payment.action.new");
			// provide a warning dialog
			String message = I18nSupport.getStringWithFormat("payment.message.cancelledinvoicewarning", new Object[]{invoice.getNumber()});
			int option = JOptionPane.showConfirmDialog(parentFrame, message, title, JOptionPane.YES_NO_OPTION);
			// Both No and closing the confirm box (CLOSED_OPTION) abort here, leaving the invoice
			// cancelled and opening no dialog.
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			// mark the invoice as not cancelled
			DAOAccess dao = Repository.getInstance().getDAOAccess();
			invoice.setCancelled(false);
			// The update stamp is set before persist so that the saved record carries it.
			invoice.setUpdated(new Date());
			dao.getInvoiceDAO().persist(invoice);
		}
		// The invoice may be null here, in which case the dialog is opened without a preselected
		// invoice.
		JDialog dialog = new PaymentCreateDialog(parentFrame, invoice, Repository.getInstance().getDAOAccess());
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
	}

}
