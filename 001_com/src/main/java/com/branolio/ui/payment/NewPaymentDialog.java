/*
 * Creates a payment for the invoice chosen in the dialog, first checking the entered amount
 * against the invoice balance and, when the payment comes from deposits, against the client's
 * deposit balance. On confirmation, doInputAction fills a new Payment from the form and stores it
 * through the payment DAO. It then marks the invoice paid if its balance is zero, and, when the
 * deposit box is ticked, records a matching negative deposit and links it to the payment. All
 * persistence goes through the DAOAccess passed to the constructor.
 */
package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Dialog for adding a new payment to the system.
 */
public class NewPaymentDialog extends AbstractPaymentDialog {

    protected DAOAccess daoAccess;
    
    public NewPaymentDialog(Window parent, Invoice invoice, DAOAccess daoAccess) {
        super(parent, I18nSupport.getString("payment.action.new"));
        
        this.daoAccess = daoAccess;

        showInvoice(invoice);

        okButton.setText(I18nSupport.getString("common.action.create"));
    }
    
    
    /** {@inheritDoc} */
    @Override
    protected boolean isInputValid() {
        // With no invoice selected, both amount checks are skipped and the decision rests with the
        // superclass.
        Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
        
        if (invoice != null) {
            Money amount = amountField.getMoney();

            if (depositCheckBox.isSelected()) {
                // Paid from deposits, the amount may not exceed the client's deposit balance in
                // the invoice currency. In any case it may not exceed the invoice balance. For
                // example, with a balance of 100, an amount of 100.01 is rejected and exactly 100
                // passes.
                Money depositsBalance = invoice.getClient().getDepositsBalance().get(invoice.getCurrency());

                if (amount.compareTo(depositsBalance) > 0) {
                    String message = I18nSupport.getStringWithFormat("payment.message.depositsoverpaymentwarning", new Object[]{depositsBalance});
                    JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            // Runs whether or not deposits are used; a failed deposit check has already returned,
            // so at most one error message is shown.
            if (amount.compareTo(invoice.getBalance()) > 0) {
                String message = I18nSupport.getString("payment.message.overpaymentwarning");
                JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // The superclass rules are consulted only after both amount checks have passed.
        return super.isInputValid();
    }

    /** {@inheritDoc} */
    @Override
    protected void doInputAction() {
        // The invoice comes from the combo box rather than from the one given to the constructor,
        // so the user's final choice is used.
        Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();

        Payment payment = new Payment();
        fillPayment(payment);
        payment.setCreated(new Date());
        payment.setCreator(Repository.getInstance().getPerson());

        daoAccess.getPaymentDAO().addPayment(invoice, payment);
        
        // The balance is read only after addPayment has run. When it is exactly zero, the invoice
        // is flagged paid, stamped with the date of its latest payment and persisted; a remaining
        // or negative balance leaves it untouched.
        if (invoice.getBalance().isZero()) {
        	invoice.setPaid(true);
        	invoice.setPaymentDate(invoice.getLatestPayment().getDate());
        	invoice.setUpdated(new Date());
        	
        	daoAccess.getInvoiceDAO().persist(invoice);
        }

        // add payment as a client deposit if requested by the user
        if (depositCheckBox.isSelected()) {
            Deposit deposit = new Deposit();

            deposit.setCreated(new Date());
            deposit.setCreator(Repository.getInstance().getPerson());

            deposit.setDate(payment.getDate());
            // The amount is negated, so a payment of 50 becomes a deposit of -50, drawing on the
            // deposit balance that isInputValid compared against.
            deposit.setAmount(payment.getAmount().multiply(BigDecimal.valueOf(-1)));
            deposit.setReference(payment.getReference());
            deposit.setNotes(payment.getNotes());
            
            // The deposit is first added to the invoice's client and only then attached to the
            // payment.
            daoAccess.getDepositDAO().addDeposit(invoice.getClient(), deposit);
            daoAccess.getDepositDAO().attachDeposit(payment, deposit);
        }
    }

}
