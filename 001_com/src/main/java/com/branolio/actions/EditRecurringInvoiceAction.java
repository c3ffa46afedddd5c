/*
 * Opens the edit dialog for the recurring invoice passed as the first action argument, parented to
 * the active frame. The dialog's size and position come from the saved recurringInvoiceBounds
 * setting.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.RecurringInvoice;
import com.branolio.ui.recurringinvoice.EditRecurringInvoiceDialog;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class EditRecurringInvoiceAction extends BaseAction {

    public EditRecurringInvoiceAction() {
        super(I18nSupport.getString("recurringinvoice.action.edit"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        RecurringInvoice ri;
        JFrame parent;
        JDialog dlg;

        if (arguments == null || arguments.length <= 0)
            return;

        ri = (RecurringInvoice) arguments[0];
        // Arguments are cleared once read, so the same invoice is not reopened on a later trigger
        // without new arguments.
        arguments = null;

        parent = WindowManager.getInstance().getActiveFrame();
        dlg = new EditRecurringInvoiceDialog(parent, ri);
        // Bounds are applied before setVisible, so the dialog first appears at its saved place.
        WindowBounds.restoreBounds(dlg, AppSettings.recurringInvoiceBounds);
        dlg.setVisible(true);
    }
}
