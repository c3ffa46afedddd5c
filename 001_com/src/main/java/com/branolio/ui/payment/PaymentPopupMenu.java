/*
 * Builds the right-click menu for one payment from shared actions in the ActionManager, passing
 * the payment, or for the view item its invoice, as the action arguments, and adds an item that
 * exports the given table.
 */
package com.branolio.ui.payment;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.Payment;
import com.branolio.util.dialogs.SwingUtils;

import javax.swing.JPopupMenu;

/**
 * Application's global popup menu which appears when the payment table or a payment is right-clicked.
 *
 */
public class PaymentPopupMenu extends JPopupMenu {

    public PaymentPopupMenu(Payment payment, StripedTable table) {
        super();
        // Actions are fetched from the shared registry instead of being created here, so the same
        // action objects back other menus.
        ActionManager registry = ActionManager.getInstance();
        // New payment
        this.add(SwingUtils.createMenuItem(registry.getAction(ActionIds.PAYMENT_NEW)));
        this.addSeparator();
        // Export payment
        this.add(SwingUtils.createMenuItem(registry.getAction(ActionIds.PAYMENT_EXPORT, new Object[] { payment })));
        this.addSeparator();
        // Edit payment
        this.add(SwingUtils.createMenuItem(registry.getAction(ActionIds.PAYMENT_EDIT, new Object[] { payment })));
        // Delete payment
        this.add(SwingUtils.createMenuItem(registry.getAction(ActionIds.PAYMENT_DELETE, new Object[] { payment })));
        this.addSeparator();
        // View payment invoice
        this.add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_VIEW,
                new Object[] { payment.getInvoice() })));
        this.addSeparator();
        // Export payments
        this.add(SwingUtils.createMenuItem(new ExportTableAction(table, I18nSupport.getString("payments"))));
    }
}
