/*
 * Exports an invoice taken from the first element of the arguments array. It first checks that the
 * Repository's templates folder holds at least one invoice template. If none is found, an error
 * dialog naming the folder is shown and the method returns. Otherwise InvoiceExportDialog is
 * shown, centred on the current frame.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.ui.invoice.InvoiceExportDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ExportInvoiceAction extends BaseAction
{
    public ExportInvoiceAction()
    {
        super(I18nSupport.getStringWithEllipsis("invoice.action.export"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (arguments != null && arguments.length > 0)
        {
            Invoice invoice = (Invoice) (arguments[0]);
            arguments = null;

            WindowManager windowManager = WindowManager.getInstance();
            JFrame parent = windowManager.getCurrentFrame();

            File templates = Repository.getInstance().getInvoiceTemplatesFolder();
            // With no invoice template in the folder, the method stops here and the export dialog
            // never opens.
            if (SystemUtilities.getInvoiceTemplates(templates).isEmpty())
            {
                // The templates folder is formatted into the localized message pattern, so the
                // user sees which folder was searched.
                String msg = MessageFormat.format(I18nSupport.getString("template.notfound"), templates);
                // The one-element options array replaces the buttons that YES_NO_OPTION would give
                // with a single Close button; the returned choice is not used.
                JOptionPane.showOptionDialog(parent, msg, I18nSupport.getString("invoice.action.export"),
                                             JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                                             null, new Object[] { I18nSupport.getString("common.action.close") }, null);
                return;
            }

            JDialog exporter = new InvoiceExportDialog(parent, invoice);
            exporter.pack();
            exporter.setLocationRelativeTo(parent);
            exporter.setVisible(true);
        }
    }
}
