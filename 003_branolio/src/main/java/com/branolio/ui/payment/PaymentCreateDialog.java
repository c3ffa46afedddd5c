package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Creates a payment for an invoice.
 */
public class PaymentCreateDialog extends PaymentDialog {
    
    /** Data access. */
    protected DAOAccess daoAccess;
    
    
    /**
     * Create the dialog.
     *
     * @param parent the parent frame.
     * @param invoice the invoice.
     * @param daoAccess the data access.
     */
    public PaymentCreateDialog(Frame parent, Invoice invoice, DAOAccess daoAccess) {
        super(parent, I18nSupport.getString("payment.action.new"));
        this.daoAccess = daoAccess;
        
        // select the invoice and set the defaults on the form
        selectInvoice(invoice);
        
        // update the button text
        okButton.setText(I18nSupport.getString("common.action.create"));
    }
    
    
    /**
     * Returns whether the input for the form is valid.
     *
     * @return true if the input is valid.
     */
    @Override
    protected boolean isInputValid() {
        // check that payment is not greater than the invoice balance
        Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
        // With no invoice selected, the balance checks are skipped and only super.isInputValid
        // decides.
        if (invoice != null) {
            Money amount = amountField.getMoney();
            // if the apply deposit option is checked, also check against the deposits balance;
            // the invoice balance is always checked
            if (applyDepositCheckBox.isSelected()) {
                // The deposits balance is compared in the invoice's own currency.
                Money depositsBalance = invoice.getClient().getDepositsBalance().get(invoice.getCurrency());	
                // Only a strictly greater amount is rejected. For example, with a balance of 100,
                // a payment of 100 passes and 100.01 fails.
                if (amount.compareTo(depositsBalance) > 0) {
                    JOptionPane.showMessageDialog(
                        this,
                        I18nSupport.getStringWithFormat("payment.message.depositsoverpaymentwarning", new Object[] { depositsBalance }),
                        getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            // Paying exactly the balance is allowed, which is what lets doInputAction find a
            // zero balance and mark the invoice paid.
            if (amount.compareTo(invoice.getBalance()) > 0) {
                JOptionPane.showMessageDialog(
                    this,
                    I18nSupport.getString("payment.message.overpaymentwarning"),
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } 
        }
        
        // check the rest of the form
        return super.isInputValid();
    }
    
    /**
     * Perform the action for the form's OK button's action listener,
     * after form validation has completed.
     */
    @Override
    protected void doInputAction() {
        // create the payment
        Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
        Payment payment = new Payment();
        savePayment(payment);
        payment.setCreated(new Date());
        // The payment is added before the balance check below. A payment that settles the invoice
        // therefore marks it paid in the same step, with this payment as the latest one.
        daoAccess.getPaymentDAO().addPayment(invoice, payment);
        
        // update the invoice balance and paid status if necessary
        if (invoice.getBalance().isZero()) {
            invoice.setPaid(Boolean.TRUE);
            // ensure the payment date matches
            invoice.setPaymentDate(invoice.getLatestPayment().getDate());
            invoice.setUpdated(new Date());
            daoAccess.getInvoiceDAO().persist(invoice);
        }	
        
        // if applydepositcheckbox is selected one deposit transaction will have to be created
        // and the payment will have to be attached to that deposit
        if (applyDepositCheckBox.isSelected()) {
            Deposit deposit = new Deposit();
            deposit.setCreated(new Date());
            deposit.setDate(payment.getDate());
            // The deposit is the negated payment, drawing down the client's deposits. For example,
            // a payment of 250 creates a deposit of -250.
            deposit.setAmount(payment.getAmount().multiply(new BigDecimal(-1)));
            deposit.setReference(payment.getReference());
            deposit.setNotes(payment.getNotes());
            daoAccess.getDepositDAO().addDeposit(invoice.getClient(), deposit);
            // The deposit must already be added before the payment is attached to it.
            daoAccess.getDepositDAO().attachDeposit(payment, deposit);
        }
        
    }
    
}
