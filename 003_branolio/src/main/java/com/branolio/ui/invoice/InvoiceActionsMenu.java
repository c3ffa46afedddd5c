/*
 * Builds the context popup for one invoice from shared actions looked up by key in the action
 * manager. Each action is bound to the invoice, or to its client when creating a new invoice,
 * through its argument array. Separators split the items into groups: creation and payment;
 * viewing, emailing and exporting; editing and deleting; and cancellation. Some entries appear
 * only for certain invoice states or mail settings.
 */
package com.branolio.ui.invoice;

import com.branolio.action.ActionKeys;
import com.branolio.common.mail.Mailer;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Invoice;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.UiFactory;

import javax.swing.JPopupMenu;

public class InvoiceActionsMenu extends JPopupMenu {

    public InvoiceActionsMenu(Invoice invoice) {

        ActionManager actionManager = ActionManager.getInstance();
        // Create invoice
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_NEW, new Object[] {invoice.getClient()})));
        // Pay invoice
        if (!invoice.isPaid()) {
            // Payment is offered only while the invoice is unpaid.
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PAYMENT_NEW, new Object[] {invoice})));
        }
        addSeparator();
        // View Report
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_VIEW, new Object[] {invoice})));
        // Send
        if (Mailer.isAvailable() && Settings.getInstance().getBoolean(PreferenceKeys.emailEnabled)) {
            // Emailing needs both an available mailer and the email preference switched on. The
            // view dialog's toolbar uses the same condition.
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_EMAIL, new Object[] {invoice})));
        }
        // Export
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_EXPORT, new Object[] {invoice})));
        addSeparator();
        // Edit
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_EDIT, new Object[] {invoice})));
        // Delete
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_DELETE, new Object[] {invoice})));
        // Cancel is offered only for invoices that are neither paid nor already cancelled, and it
        // sits in its own group after a separator.
        if (!invoice.isPaid() && !invoice.isCancelled()) {
            addSeparator();
            // Cancel
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_CANCEL, new Object[] {invoice})));
        }
    }
}
