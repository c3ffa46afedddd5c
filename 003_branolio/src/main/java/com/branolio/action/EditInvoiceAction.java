/*
 * Opens the invoice editing dialog for an invoice passed in through the inherited arguments array.
 * It opens only after the user answers yes to a warning that names the invoice number, and does
 * nothing when no argument was supplied.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Invoice;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.invoice.EditInvoiceDialog;
import com.branolio.util.widgets.WindowBounds;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.branolio.common.swing.toolbar.WindowManager;

/**
 * An action to edit an invoice after the user confirms a warning.
 */
public class EditInvoiceAction extends BaseAction {

    public EditInvoiceAction() {
        super(I18nSupport.getString("invoice.action.edit"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Invoice invoiceToEdit = null;
        // The first argument must be an Invoice. Clearing the array afterwards makes a later call
        // without new arguments return early instead of reusing this invoice.
        if (arguments != null && arguments.length > 0) {
            invoiceToEdit = (Invoice) arguments[0];
            // Free allocated data
            arguments = null;
        } else {
            return;
        }
        JFrame parentFrame = WindowManager.getInstance()
                .getCurrentFrame();
        int confirmation = JOptionPane.showConfirmDialog(parentFrame, I18nSupport
                .getStringWithFormat("invoice.message.editwarning", new Object[] {
                    invoiceToEdit.getNumber()
                }), I18nSupport.getString("invoice.action.edit"), JOptionPane.YES_NO_OPTION);
        if (confirmation == JOptionPane.YES_OPTION) {
            JDialog dialog = new EditInvoiceDialog(parentFrame, invoiceToEdit);
            // The dialog's size and position are restored from the saved invoice-bounds preference
            // before it is shown.
            WindowBounds.restoreBounds(dialog,
                    PreferenceKeys.uiInvoiceBounds);
            dialog.setVisible(true);
        }
    }
}
