package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.PaymentDAOEvent;
import com.branolio.repository.dao.event.PaymentDAOListener;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Edits an existing payment. The invoice and the deposit choice are locked, and while the dialog
 * is open it watches for this same payment being changed or removed elsewhere.
 */
public class EditPaymentDialog extends AbstractPaymentDialog {

    private Payment payment;
    /** Listens for event changes that may affect the dialog. */
    private PaymentDAOListener listener;

    /**
     * Creates a new payment edition dialog.
     *
     * @param parent
     *            the parent window.
     * @param payment
     *            the payment to edit.
     */
    public EditPaymentDialog(Frame parent, Payment payment) {
        super(parent, I18nSupport.getString("payment.action.edit"));
        // Store the reference
        this.payment = payment;
        // Load the payment
        loadPayment(payment);
        // The invoice cannot be changed
        invoiceComboBox.setEnabled(false);
        // The deposit cannot be changed
        depositCheckBox.setEnabled(false);
        // The "full amount" balance should not be visible in the editor
        fullAmountLink.setVisible(false);
        // The localized part of the button message
        okButton.setText(I18nSupport.getString("common.action.done"));
        // Register listener
        listener = new EditPaymentListener();
        // The listener stays registered until Done or cancel removes it. Every way of closing the
        // dialog must remove it, or the closed dialog keeps reacting to payment events.
        Repository.getInstance().getDAOAccess().getPaymentDAO().addPaymentDAOListener(listener);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branolio.ui.payment.AbstractPaymentDialog#isInputValid()
     */
    @Override
    protected boolean isInputValid() {
        // The payment being edited is already counted in the invoice and deposit balances, so its
        // old amount is added back before comparing. Example: invoice 100, this payment 40,
        // balance 60; editing to 70 compares 70 with 100 and passes, while 110 is rejected.
        Invoice invoice = payment.getInvoice();
        Money money = amountField.getMoney();
        Money oldAmount = payment.getAmount();
        if (depositCheckBox.isSelected()) {
            // We exclude the old payment amount from the available deposits amount since the old version of
            // the payment is already applied
            Money availableDeposits = invoice.getClient().getDepositsBalance().get(invoice.getCurrency());
            // If the addition throws, the unadjusted deposit balance is used, which makes the
            // check stricter.
            try {
                availableDeposits = availableDeposits.add(oldAmount);
            } catch (Exception e) {
                // Ignore
            }
            // Only checked when the payment draws on deposits; a plain payment is limited by the
            // invoice balance alone.
            if (money.compareTo(availableDeposits) > 0) {
                // Not enough deposit balance
                JOptionPane.showMessageDialog(this, I18nSupport.getString("payment.message.overpaymentoneditwarning"),
                        this.getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // We exclude the old payment amount from the invoice balance (old payment was already applied to the
        // invoice balance at this point)
        Money balance = invoice.getBalance();
        // If the addition throws, the unadjusted invoice balance is used for the comparison.
        try {
            balance = balance.add(oldAmount);
        } catch (Exception e) {
            // Ignore
        }
        if (money.compareTo(balance) > 0) {
            // Over payed invoice
            JOptionPane.showMessageDialog(this, I18nSupport.getString("payment.message.overpaymentoneditwarning"),
                    this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Passed all checks
        return super.isInputValid();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branolio.ui.OkCancelDialog#doInputAction()
     */
    @Override
    protected void doInputAction() {
        // Remove internal listener
        Repository.getInstance().getDAOAccess().getPaymentDAO().removePaymentDAOListener(listener);
        // Fill the payment form
        fillPayment(payment);
        // Mark the update timestamp
        payment.setUpdated(new Date());
        // Persist the edited payment
        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        // The listener was removed before this save, so a change event for this payment raised by
        // the save does not ask the user about their own edit.
        daoAccess.getPaymentDAO().persist(payment);
        // Update the deposit amount too if necessary
        Deposit deposit = payment.getDeposit();
        if (deposit != null) {
            deposit.setUpdated(new Date());
            deposit.setDate(payment.getDate());
            // A deposit linked to a payment holds the negated amount; a payment of 50 taken from
            // deposits stores -50 on the deposit.
            deposit.setAmount(payment.getAmount().multiply(BigDecimal.valueOf(-1)));
            deposit.setReference(payment.getReference());
            deposit.setNotes(payment.getNotes());
            daoAccess.getDepositDAO().persist(deposit);
        }
        // Update paid information if invoice not paid anymore
        Invoice invoice = payment.getInvoice();
        // Read after the payment was filled and persisted, so the paid flag is reconciled against
        // the edited amount. Any non-zero balance, including a negative one, counts as not paid.
        Money balance = invoice.getBalance();
        boolean paid = invoice.isPaid();
        if (!balance.isZero() && paid) {
            invoice.setPaid(false);
            invoice.setPaymentDate(null);
            invoice.setUpdated(new Date());
            daoAccess.getInvoiceDAO().persist(invoice);
        }
        // Update paid information if invoice paid
        if (balance.isZero() && !paid) {
            invoice.setPaid(true);
            // The paid date comes from the invoice's latest payment, which need not be the payment
            // edited here.
            invoice.setPaymentDate(invoice.getLatestPayment().getDate());
            invoice.setUpdated(new Date());
            daoAccess.getInvoiceDAO().persist(invoice);
        }
        // In the case the invoice is paid and payment date has changed then update the invoice payment
        // date as well
        if (balance.isZero() && !invoice.getPaymentDate().equals(invoice.getLatestPayment().getDate())) {
            invoice.setPaymentDate(invoice.getLatestPayment().getDate());
            invoice.setUpdated(new Date());
            daoAccess.getInvoiceDAO().persist(invoice);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branolio.ui.OkCancelDialog#cancelHandler()
     */
    @Override
    protected void cancelHandler() {
        // Remove internal listener
        Repository.getInstance().getDAOAccess().getPaymentDAO().removePaymentDAOListener(listener);
        // Normal cancel process
        super.cancelHandler();
    }

    /** Listens for the payment state to be updated concurrently */
    class EditPaymentListener implements PaymentDAOListener {

        @Override
        public void paymentChanged(final PaymentDAOEvent event) {
            // Matched by UUID, so an event carrying a different instance of the same payment still
            // applies.
            if (event.getPayment().getUuid().equals(payment.getUuid())) {
                // Ask on the Swing thread
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Answering no keeps the user's unsaved input. Answering yes overwrites
                        // every form field with the other version.
                        if (JOptionPane.showConfirmDialog(EditPaymentDialog.this, I18nSupport
                                .getString("payment.message.editupdatedquestion"), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            payment = event.getPayment();
                            loadPayment(payment);
                        }
                    }
                });
            }
        }

        @Override
        public void paymentAdded(PaymentDAOEvent event) {
            // Ignore
        }

        @Override
        public void paymentRemoved(final PaymentDAOEvent event) {
            if (event.getPayment().getUuid().equals(payment.getUuid())) {
                // Ask on the Swing thread
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(EditPaymentDialog.this, I18nSupport
                                .getString("payment.message.editdeletedwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
                        // Cancelling removes the listener and closes the dialog, so an edit to a
                        // removed payment is never saved.
                        cancelHandler();
                    }
                });
            }
        }
    }
}
