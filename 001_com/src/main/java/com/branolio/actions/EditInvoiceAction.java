/*
 * Opens an invoice for editing after the user confirms a warning, taking the invoice from the
 * first action argument. The edit dialog reopens with its saved window bounds instead of being
 * packed and centered.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.Invoice;
import com.branolio.ui.invoice.InvoiceEditDialog;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Edits an invoice.
 */
public class EditInvoiceAction extends BaseAction {

    /**
     * Public constructor.
     */
    public EditInvoiceAction() {
        super(I18nSupport.getString("invoice.action.edit"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Invoice invoice = null;
        // No arguments means no effect. The first argument must be an Invoice, and the arguments
        // are cleared so the next trigger needs new ones.
        if (arguments != null && arguments.length > 0) {
            invoice = (Invoice) arguments[0];
            arguments = null;

            // get the active frame
            JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

            // ask confirmation to edit
            boolean isConfirmed = JOptionPane.showConfirmDialog(
                activeFrame,
                I18nSupport.getStringWithFormat("invoice.message.editwarning",
                    new Object[] { invoice.getNumber() }),
                I18nSupport.getString("invoice.action.edit"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            // Any answer other than Yes, including closing the prompt, leaves without opening the
            // editor.
            if (!isConfirmed) {
                return;
            }

            // create dialog and restore its bounds
            JDialog dialog = new InvoiceEditDialog(activeFrame, invoice);
            // Size and position come from the stored invoice window bounds, so no pack or
            // centering is done here.
            WindowBounds.restoreBounds(dialog, AppSettings.invoiceWindowBounds);
            dialog.setVisible(true);
        }
    }
}
