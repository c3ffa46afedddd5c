/*
 * Deletes the payment passed as the first action argument and keeps the owning invoice's flags in
 * step. If the invoice is cancelled, the user must first agree to un-cancel it, and that change is
 * persisted before the main delete prompt. Declining either prompt stops the action, but an
 * un-cancel that was already saved stays saved. A linked deposit is detached and removed before
 * the payment. Afterwards, the invoice is reset to unpaid when a nonzero balance remains.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeletePaymentAction extends BaseAction {

    public DeletePaymentAction() {
        super(I18nSupport.getString("payment.action.delete"));
        putValue(SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        Payment payment;
        Invoice invoice;
        Deposit deposit;
        JFrame parent;
        DAOAccess daos;
        Money balance;

        if (arguments == null || arguments.length <= 0)
            return;

        payment = (Payment) arguments[0];
        arguments = null;

        // A null payment is rejected here, so the getInvoice call below never runs on null.
        if (payment == null)
            return;

        parent = WindowManager.getInstance().getActiveFrame();
        daos = Repository.getInstance().getDAOAccess();
        invoice = payment.getInvoice();

        if (invoice.isCancelled()) {
            if (JOptionPane.showConfirmDialog(parent,
                    I18nSupport.getStringWithFormat("payment.message.cancelledinvoicewarning",
                            invoice.getNumber()), I18nSupport.getString("payment.action.delete"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;

            invoice.setCancelled(false);
            // The update timestamp is set before persisting, so the un-cancel is recorded as a
            // change.
            invoice.setUpdated(new Date());
            daos.getInvoiceDAO().persist(invoice);
        }

        if (JOptionPane.showConfirmDialog(parent, I18nSupport.getString("payment.message.deletewarning"),
                I18nSupport.getString("payment.action.delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        if (payment.getDeposit() != null) {
            deposit = payment.getDeposit();
            // The deposit is detached before it is removed, and both steps happen before the
            // payment itself is removed.
            daos.getDepositDAO().detachDeposit(deposit);
            daos.getDepositDAO().removeDeposit(deposit);
        }

        daos.getPaymentDAO().removePayment(payment);

        // The balance is read after the payment is gone. For example, if the removal leaves a
        // balance of 40 on a paid invoice, the invoice becomes unpaid with no payment date. A zero
        // balance leaves it marked paid.
        balance = invoice.getBalance();
        if (invoice.isPaid() && !balance.isZero()) {
            invoice.setPaid(false);
            invoice.setPaymentDate(null);
            invoice.setUpdated(new Date());
            daos.getInvoiceDAO().persist(invoice);
        }
    }
}
