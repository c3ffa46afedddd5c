package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Edits a payment to an invoice.
 */
public class PaymentEditDialog extends PaymentDialog {
    
    /** The payment being edited. */
    private Payment payment;
    
    
    /**
     * Create the dialog.
     *
     * @param parent the parent frame.
     * @param payment the payment being edited.
     */
    public PaymentEditDialog(Frame parent, Payment payment) {
        super(parent, I18nSupport.getString("payment.action.edit"));
        this.payment = payment;
        
        // load the payment into the form
        loadPayment(payment);
        // disable the invoice combobox, the credit checkbox and the deposit hyperlink 
        // as they can only be set on a new payment
        invoiceComboBox.setEnabled(false);
        // The checkbox is disabled but keeps its loaded state, and that state decides whether
        // isInputValid runs the deposit check.
        applyDepositCheckBox.setEnabled(false);
        depositLink.setVisible(false);
        
        // update the button text
        okButton.setText(I18nSupport.getString("common.action.done"));
    }
    
    
    /**
     * Returns whether the input for the form is valid.
     *
     * @return true if the input is valid.
     */
    @Override
    protected boolean isInputValid() {
        Invoice invoice = payment.getInvoice();
        // check that payment is not greater than the invoice balance
        Money amount = amountField.getMoney();
        // The current balances already reflect this payment, so its old amount is added back
        // before comparing. For example, with an invoice balance of 300 and a payment of 200, the
        // limit is 500: 450 passes and 550 fails.
        Money paymentAmount = payment.getAmount();
        // if the apply deposit option is checked, also check against the deposits balance;
        // the invoice balance is always checked
        if (applyDepositCheckBox.isSelected())
        {
            Money depositsBalance = invoice.getClient().getDepositsBalance().get(invoice.getCurrency());
            // If the addition throws, the unadjusted balance is kept. This gives a lower limit,
            // not a higher one.
            try {
                depositsBalance = depositsBalance.add(paymentAmount);
            } catch (Exception e) {
                // ignore
            }
            if (amount.compareTo(depositsBalance) > 0) {
                JOptionPane.showMessageDialog(
                        this,
                        I18nSupport.getString("payment.message.overpaymentoneditwarning"),
                        getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } 
        // The invoice balance is checked whether or not a deposit was applied.
        Money balance = invoice.getBalance();
        try {
            balance = balance.add(paymentAmount);
        } catch (Exception e) {
            // ignore
        }
        if (amount.compareTo(balance) > 0) {
            JOptionPane.showMessageDialog(
                                          this,
                                          I18nSupport.getString("payment.message.overpaymentoneditwarning"),
                                          getTitle(),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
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
        // save to payment
        savePayment(payment);
        
        payment.setUpdated(new Date());
        
        // update the payment
        Repository repository = Repository.getInstance();
        DAOAccess daoAccess = repository.getDAOAccess();
        // The payment is persisted before the deposit and invoice are brought in line with it.
        daoAccess.getPaymentDAO().persist(payment);
        
        // if a deposit is attached to the payment, reflect the changes in the deposit
        Deposit deposit = payment.getDeposit();
        if (deposit != null) {
            deposit.setUpdated(new Date());
            deposit.setDate(payment.getDate());
            // The attached deposit stays the exact negative of the payment. For example, an edit
            // to 300 sets the deposit to -300.
            deposit.setAmount(payment.getAmount().multiply(new BigDecimal(-1)));
            deposit.setReference(payment.getReference());
            deposit.setNotes(payment.getNotes());
            daoAccess.getDepositDAO().persist(deposit);
        }
        
        // reflect payment changes into invoice if necessary
        Invoice invoice = payment.getInvoice();
        // The paid flag is compared before any change, so at most one of the first two blocks
        // below applies.
        Money balance = invoice.getBalance();
        boolean isInvoicePaid = invoice.isPaid();
        // if invoice was paid and still has balance, set paid = false
        if ((!balance.isZero()) && (isInvoicePaid)) {
            invoice.setPaid(Boolean.FALSE);
            invoice.setUpdated(new Date());
            daoAccess.getInvoiceDAO().persist(invoice);
        }
        // if invoice was not paid but now has a zero balance, set paid = true
        if ((balance.isZero()) && (!isInvoicePaid)) {
            invoice.setPaid(Boolean.TRUE);
            // ensure the payment date matches
            invoice.setPaymentDate(invoice.getLatestPayment().getDate());
            invoice.setUpdated(new Date());
            daoAccess.getInvoiceDAO().persist(invoice);
        }
        // if invoice has a zero balance and its payment date is not the same as its
        // latest payment's payment date, update it.
        if ((balance.isZero()) && (!invoice.getPaymentDate().equals(invoice.getLatestPayment().getDate()))) {
            // This runs after the block above, so an invoice just marked paid already has a
            // matching date and is not persisted again. An invoice that was already paid must have
            // a non-null payment date here.
            invoice.setPaymentDate(invoice.getLatestPayment().getDate());
            invoice.setUpdated(new Date());
            daoAccess.getInvoiceDAO().persist(invoice);		
        }
    }

}
