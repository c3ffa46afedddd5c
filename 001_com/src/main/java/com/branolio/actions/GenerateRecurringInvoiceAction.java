/*
 * Opens a new-invoice dialog built from the recurring invoice passed as the first argument,
 * parented to the active frame and placed using the saved invoiceWindowBounds setting.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.RecurringInvoice;
import com.branolio.ui.invoice.NewInvoiceDialog;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class GenerateRecurringInvoiceAction extends BaseAction {

    public GenerateRecurringInvoiceAction() {
        super(I18nSupport.getString("recurringinvoice.action.generate"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        JFrame parent;
        RecurringInvoice ri;
        NewInvoiceDialog dlg;

        if (arguments == null || arguments.length <= 0)
            return;

        ri = (RecurringInvoice) arguments[0];
        // Arguments are dropped once read, so the next trigger needs fresh ones to do anything.
        arguments = null;

        parent = WindowManager.getInstance().getActiveFrame();
        dlg = new NewInvoiceDialog(parent, ri);
        // Uses the same bounds key as the ordinary invoice window, not the recurring invoice
        // editor's key.
        WindowBounds.restoreBounds(dlg, AppSettings.invoiceWindowBounds);
        dlg.setVisible(true);
    }
}
