/*
 * Exports a payment taken from the first action argument, but only when the repository's payment
 * template folder yields at least one template. Without templates it shows an error naming the
 * folder and stops. Otherwise it opens the export dialog centered over the active frame.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.ui.payment.PaymentExportDialog;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Exports an existing payment.
 */
public class ExportPaymentAction extends BaseAction {

    /**
     * Public constructor.
     */
    public ExportPaymentAction() {
        super(I18nSupport.getStringWithEllipsis("payment.action.export"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Payment payment = null;
        // No arguments means no effect. The first argument is treated as a Payment, and the
        // arguments are cleared.
        if (arguments != null && arguments.length > 0) {
            payment = (Payment) arguments[0];
            arguments = null;

            // get the active frame
            JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

            // check if templates are installed
            File folder = Repository.getInstance().getPaymentTemplatesFolder();
            // The template check runs on each trigger, before any dialog is built.
            if (SystemUtilities.getPaymentTemplates(folder).isEmpty()) {
                // A single Close button is offered, and its result is not read before returning.
                Object[] options = { I18nSupport.getString("common.action.close") };
                JOptionPane.showOptionDialog(activeFrame,
                    I18nSupport.getStringWithFormat("template.notfound", new Object[] { folder }),
                    I18nSupport.getString("payment.action.export"),
                    JOptionPane.OK_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    null);
                return;
            }

            // create and show the dialog
            JDialog dialog = new PaymentExportDialog(activeFrame, payment);
            // Packed before centering so the final size is known.
            dialog.pack();
            dialog.setLocationRelativeTo(activeFrame);
            dialog.setVisible(true);
        }
    }
}
