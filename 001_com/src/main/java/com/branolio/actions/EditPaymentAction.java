/*
 * Opens an existing payment for editing, taken from the first action argument. When the payment's
 * invoice is cancelled, the user must confirm first. Confirming restores the invoice to active and
 * saves it before the edit dialog appears.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.payment.EditPaymentDialog;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Edit payment action.
 */
public class EditPaymentAction extends BaseAction {

	/**
     * Public constructor.
     */
    public EditPaymentAction() {
        super(I18nSupport.getString("payment.action.edit"));
        // Clears the small icon so the menu entry shows text only.
        putValue(SMALL_ICON, null);
    }

	@Override
	public void actionPerformed(ActionEvent event) {
        Payment payment = null;
        if (arguments != null && arguments.length > 0) {
            payment = (Payment) arguments[0];
            arguments = null;

            // A null first argument ends the action silently.
            if (payment == null) {
                return;
            }

            // get the active frame
            JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

            // access the dao interface
            DAOAccess dao = Repository.getInstance().getDAOAccess();

            // check if invoice is cancelled
            Invoice invoice = payment.getInvoice();
            // Uncancelled invoices skip the prompt and go straight to the editor.
            if (invoice.isCancelled()) {
                // ask confirmation to edit
                boolean isConfirmed = JOptionPane.showConfirmDialog(
                    activeFrame,
                    I18nSupport.getStringWithFormat("payment.message.cancelledinvoicewarning",
                        new Object[] { invoice.getNumber() }),
                    I18nSupport.getString("payment.action.edit"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                // Declining leaves both the payment and its invoice unchanged.
                if (!isConfirmed) {
                    return;
                }
                // set invoice cancelled property to false
                invoice.setCancelled(false);
                // This save happens before the edit dialog opens, so the invoice stays active even
                // if the user then abandons the edit.
                invoice.setUpdated(new Date());
                dao.getInvoiceDAO().persist(invoice);
            }

            // create the edit dialog
            JDialog dialog = new EditPaymentDialog(activeFrame, payment);
            // Packed first, then centered over the active frame.
            dialog.pack();
            dialog.setLocationRelativeTo(activeFrame);
            dialog.setVisible(true);
		}
	}
}
