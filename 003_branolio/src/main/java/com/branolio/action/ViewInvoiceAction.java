/*
 * Shows an invoice taken from the first element of the arguments array in InvoiceViewDialog. The
 * dialog opens only if the Repository's templates folder holds at least one invoice template that
 * also passes the viewable filter. Otherwise an error dialog naming the folder is shown.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.ui.invoice.InvoiceViewDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ViewInvoiceAction extends BaseAction
{
    public ViewInvoiceAction()
    {
        super(I18nSupport.getString("invoice.action.view"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (arguments != null && arguments.length > 0)
        {
            Invoice invoice = (Invoice) (arguments[0]);
            arguments = null;

            JFrame parent = WindowManager.getInstance().getCurrentFrame();
            File templates = Repository.getInstance().getInvoiceTemplatesFolder();
            // Filters twice, first to invoice templates and then to the viewable ones among them,
            // so a folder whose invoice templates are all non-viewable still shows the error.
            if (SystemUtilities.getViewableTemplates(SystemUtilities.getInvoiceTemplates(templates)).isEmpty())
            {
                String msg = MessageFormat.format(I18nSupport.getString("template.notfound"), templates);
                // The one-element options array replaces the Yes/No buttons with a single Close
                // button; the returned choice is not used.
                JOptionPane.showOptionDialog(parent, msg, I18nSupport.getString("invoice.action.view"),
                                             JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                                             null, new Object[] { I18nSupport.getString("common.action.close") }, null);
                return;
            }

            // Unlike the export actions, the dialog is packed but not placed relative to the
            // parent.
            JDialog viewer = new InvoiceViewDialog(parent, invoice);
            viewer.pack();
            viewer.setVisible(true);
        }
    }
}
