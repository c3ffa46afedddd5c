package com.branolio.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BaseAction;
import com.branolio.common.swing.services.WindowManager;
import com.branolio.config.BranolioSettings;
import com.branolio.data.RecurringInvoice;
import com.branolio.ui.invoice.NewInvoiceDialog;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Opens a new-invoice dialog built from the selected recurring invoice.
 */
public class GenerateRecurringInvoiceAction extends BaseAction {

    public GenerateRecurringInvoiceAction() {
        super(I18nSupport.getString("recurringinvoice.action.generate"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        JFrame parent;
        RecurringInvoice ri;
        NewInvoiceDialog dlg;

        if (selectedObjects == null || selectedObjects.length <= 0)
            return;

        ri = (RecurringInvoice) selectedObjects[0];
        // Clearing the selection makes the next call without a new selection return early.
        selectedObjects = null;

        parent = WindowManager.getInstance().getActiveFrame();
        dlg = new NewInvoiceDialog(parent, ri);
        // The dialog takes the size and position saved for invoice windows. It is not packed.
        WindowBounds.restoreBounds(dlg, BranolioSettings.invoiceWindowBounds);
        dlg.setVisible(true);
    }
}
