/*
 * Opens an export dialog for one or more invoices, or shows an error when the invoice templates
 * folder yields no templates. The first argument may be a single Invoice or a List of invoices. A
 * one-element selection of either kind gets the single-invoice dialog, and any other size gets the
 * multi-invoice dialog. An argument of another type leaves the list empty, which also leads to the
 * multi-invoice dialog.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.ui.invoice.InvoiceExportDialog;
import com.branolio.ui.invoice.MultipleInvoicesExportDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ExportInvoiceAction extends BaseAction {

    public ExportInvoiceAction() {
        super(I18nSupport.getStringWithEllipsis("invoice.action.export"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        JDialog dialog;
        JFrame parent;
        File dir;
        Invoice invoice;
        List<Invoice> selectedInvoices = new ArrayList<>();

        if (arguments == null || arguments.length <= 0)
            return;

        if (arguments[0] instanceof Invoice)
            selectedInvoices.add((Invoice) arguments[0]);
        else if (arguments[0] instanceof List)
            selectedInvoices = (List<Invoice>) arguments[0];

        arguments = null;

        parent = WindowManager.getInstance().getActiveFrame();
        dir = Repository.getInstance().getInvoiceTemplatesFolder();

        // Templates are checked before any dialog is built, so no export dialog opens when none
        // are found.
        if (SystemUtilities.getInvoiceTemplates(dir).isEmpty()) {
            // Because an options array is given, the dialog shows only the single close button,
            // whatever the yes/no option type says.
            JOptionPane.showOptionDialog(parent, I18nSupport.getStringWithFormat("template.notfound", dir), I18nSupport
                    .getString("invoice.action.export"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null,
                    new Object[] { I18nSupport.getString("common.action.close") }, null);
            return;
        }

        if (selectedInvoices.size() == 1) {
            invoice = selectedInvoices.get(0);
            dialog = new InvoiceExportDialog(parent, invoice);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } else {
            dialog = new MultipleInvoicesExportDialog(parent, selectedInvoices);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        }

    }

}
