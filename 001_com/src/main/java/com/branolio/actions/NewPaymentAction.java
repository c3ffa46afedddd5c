/*
 * Creates a payment, optionally tied to an invoice found among the action arguments. A cancelled
 * invoice needs confirmation and is reactivated and saved before the new-payment dialog opens.
 * With no invoice, the dialog opens with null and no prompt. The action is bound to the platform
 * menu shortcut plus A.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.payment.NewPaymentDialog;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Creates a new payment for pointed invoice.
 */
public class NewPaymentAction extends BaseAction {

	/**
     * Public constructor.
     */
    public NewPaymentAction() {
        super(I18nSupport.getString("payment.action.new"));
        putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_A));
        // getMenuShortcutKeyMask gives Ctrl on Windows and Linux and Command on macOS.
        putValue(ACCELERATOR_KEY,  KeyStroke.getKeyStroke(KeyEvent.VK_A,
        		                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

	@Override
	public void actionPerformed(ActionEvent event) {
	    Invoice invoice = null;
        if (arguments != null && arguments.length > 0) {
            // Scans every argument, skips non-Invoice values and keeps the last Invoice. For
            // example, [task, invA, invB] yields invB.
            for (int i = 0; i < arguments.length; i++) {
                Object argument = arguments[i];
                if (argument instanceof Invoice) {
                    invoice = (Invoice) argument;
                }
            }
        }
        // Cleared even when nothing was passed, so a later trigger never reuses these arguments.
        arguments = null;

        // get the active frame
        JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

        // check if invoice is cancelled
        if (invoice != null && invoice.isCancelled()) {
            // ask confirmation to create
            boolean isConfirmed = JOptionPane.showConfirmDialog(
                activeFrame,
                I18nSupport.getStringWithFormat("payment.message.cancelledinvoicewarning",
                    new Object[] { invoice.getNumber() }),
                I18nSupport.getString("payment.action.new"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            // Declining ends the action without opening the dialog or changing the invoice.
            if (!isConfirmed) {
                return;
            }
            // access the dao interface
            DAOAccess dao = Repository.getInstance().getDAOAccess();
            // set invoice cancelled property to false
            invoice.setCancelled(false);
            // Saved before the dialog opens, so the invoice stays active even if no payment is
            // finally made.
            invoice.setUpdated(new Date());
            dao.getInvoiceDAO().persist(invoice);
        }

        // create the new dialog
        JDialog dialog = new NewPaymentDialog(activeFrame, invoice, Repository.getInstance().getDAOAccess());
        // Packed first, then centered over the active frame; the dialog receives the invoice,
        // possibly null, and the repository's DAO access.
        dialog.pack();
        dialog.setLocationRelativeTo(activeFrame);
        dialog.setVisible(true);
	}
}
