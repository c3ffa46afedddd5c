/*
 * Records a payment amount and date against an invoice. It can be linked both ways to a deposit
 * through attachDeposit and detachDeposit. makeCopy duplicates it through copyFrom, then gives the
 * copy a fresh id, a creation time of now, no update time and no reference.
 */
package com.branolio.data;

import com.branolio.common.money.Money;

import java.util.Date;

public class Payment extends BaseObject {
    private Invoice invoice;
    private String reference;
    private Date date;
    private String notes;
    private Money amount;

    private Deposit deposit;

    public Payment() {
    }

    public Payment(Date date, Money amount) {
        // Reference and notes start as empty strings rather than null.
        this("", date, "", amount);
    }

    public Payment(String reference, Date date, String notes, Money amount) {
        this.reference = reference;
        this.date = date;
        this.notes = notes;
        this.amount = amount;
    }

    public Payment makeCopy() {
        final Payment copy = new Payment();

        copy.copyFrom(this);
        copy.setUuid(IdGenerator.createId());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        copy.setReference(null);

        return copy;
    }

    /**
     * Copies reference, date, notes and amount; the invoice and deposit links stay as they were.
     */
    public void copyFrom(Payment source) {
        super.copyFrom(source);
        setReference(source.getReference());
        setDate(source.getDate());
        setNotes(source.getNotes());
        setAmount(source.getAmount());
    }

    public String getReference() {
        return this.reference;
    }

    public Date getDate() {
        return this.date;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDate(Date date) {
        // Stored as a new plain Date, so later changes to the caller's object do not reach this
        // payment.
        this.date = ObjectUtil.getPureUtilDate(date);
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Money getAmount() {
        return this.amount;
    }

    public void setAmount(Money amount) {
        this.amount = amount;
    }

    public Deposit getDeposit() {
        return this.deposit;
    }

    public void setDeposit(Deposit deposit) {
        this.deposit = deposit;
    }

    /**
     * Sets both sides of the link, whereas setDeposit sets only this side.
     */
    public void attachDeposit(Deposit deposit) {
        this.deposit = deposit;
        deposit.setPayment(this);
    }

    public void detachDeposit(Deposit deposit) {
        this.deposit = null;
        deposit.setPayment(null);
    }
}
