/*
 * Exports a payment taken from the first element of the arguments array. It first checks that the
 * Repository's templates folder holds at least one payment template. If none is found, an error
 * dialog naming the folder is shown and the method returns. Otherwise PaymentExportDialog is
 * shown, centred on the current frame.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.ui.payment.PaymentExportDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ExportPaymentAction extends BaseAction
{
    public ExportPaymentAction()
    {
        super(I18nSupport.getStringWithEllipsis("payment.action.export"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (arguments != null && arguments.length > 0)
        {
            Payment payment = (Payment) (arguments[0]);
            arguments = null;

            WindowManager windowManager = WindowManager.getInstance();
            JFrame parent = windowManager.getCurrentFrame();

            // Payment templates are looked up in the same folder that getInvoiceTemplatesFolder
            // returns for invoices.
            File templates = Repository.getInstance().getInvoiceTemplatesFolder();
            // With no payment template in the folder, the method stops here and the export dialog
            // never opens.
            if (SystemUtilities.getPaymentTemplates(templates).isEmpty())
            {
                String msg = MessageFormat.format(I18nSupport.getString("template.notfound"), templates);
                // The one-element options array replaces the buttons that YES_NO_OPTION would give
                // with a single Close button; the returned choice is not used.
                JOptionPane.showOptionDialog(parent, msg, I18nSupport.getString("payment.action.export"),
                                             JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                                             null, new Object[] { I18nSupport.getString("common.action.close") }, null);
                return;
            }

            JDialog exporter = new PaymentExportDialog(parent, payment);
            exporter.pack();
            exporter.setLocationRelativeTo(parent);
            exporter.setVisible(true);
        }
    }
}
