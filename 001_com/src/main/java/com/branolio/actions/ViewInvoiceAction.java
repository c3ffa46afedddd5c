/*
 * Shows an invoice taken from the first action argument, provided the repository's invoice
 * template folder yields at least one template. Missing templates produce an error dialog naming
 * the folder. Otherwise the view dialog is packed and shown.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.ui.invoice.InvoiceViewDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows invoice details.
 */
public class ViewInvoiceAction extends BaseAction {

    /**
     * Public constructor.
     */
    public ViewInvoiceAction() {
        super(I18nSupport.getString("invoice.action.view"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Invoice invoice = null;
        // No arguments means no effect. The first argument is treated as an Invoice, and the
        // arguments are cleared.
        if (arguments != null && arguments.length > 0) {
            invoice = (Invoice) arguments[0];
            arguments = null;

            // get the active frame
            JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

            // check if templates are installed
            File folder = Repository.getInstance().getInvoiceTemplatesFolder();
            // The template check runs on each trigger, before the dialog is built.
            if (SystemUtilities.getInvoiceTemplates(folder).isEmpty()) {
                // A single Close button is offered, and the chosen option is not read.
                Object[] options = { I18nSupport.getString("common.action.close") };
                JOptionPane.showOptionDialog(activeFrame,
                    I18nSupport.getStringWithFormat("template.notfound", new Object[] { folder }),
                    I18nSupport.getString("invoice.action.view"),
                    JOptionPane.OK_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    null);
                return;
            }

            // create and show the dialog
            JDialog dialog = new InvoiceViewDialog(activeFrame, invoice);
            // No setLocationRelativeTo call follows pack here, so placement is left to the dialog
            // itself.
            dialog.pack();
            dialog.setVisible(true);
        }
    }
}
