package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

/**
 * Money a client has paid in advance. A payment of an invoice made from the deposits is held as
 * a negative deposit linked to that payment.
 */
public class Deposit extends BaseObject {

    private Client client;

    /**
     * The payment this deposit entry was made for, if any.
     */
    private Payment payment;

    public static final int REFERENCE_SIZE_MAX = 100;
    @Size(max = REFERENCE_SIZE_MAX)
    protected String reference;

    /**
     * The date as epoch milliseconds.
     */
    private long dateLong;

    public static final int NOTES_SIZE_MAX = 4000;
    @Size(max = NOTES_SIZE_MAX)
    protected String notes;

    private Money amount;

    public Deposit() {
    }

    /**
     * The copy gets a new uuid and creation time; client and payment are not copied.
     */
    public Deposit makeCopy() {
        Deposit copy = new Deposit();
        copy.copyFrom(this);
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        return copy;
    }

    @Override
    public Deposit makeCopyFor(Person person) {
        // Non-admins get null instead of a copy, as for payments.
        if (!person.isAdmin()) {
            return null;
        }
        Deposit copy = new Deposit();
        copy.copyFrom(this);
        copy.setClient(getClient());
        copy.setPayment(getPayment());
        return copy;
    }

    /**
     * Copies reference, date, notes and amount; client and payment are left as they are.
     */
    public void copyFrom(Deposit object) {
        super.copyFrom(object);
        setReference(object.getReference());
        setDate(object.getDate());
        setNotes(object.getNotes());
        setAmount(object.getAmount());
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        Deposit source = (Deposit) object;
        super.copyFrom(source);
        setCreator(EntityCache.resolve(source.getCreator(), dao));
        setReference(source.getReference());
        setDate(source.getDate());
        setNotes(source.getNotes());
        setAmount(source.getAmount());
    }

    @Override
    public BaseObject getParent() {
        return client;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Payment getPayment() {
        return payment;
    }

    /**
     * Sets only this side of the link; see {@link Payment#attachDeposit(Deposit)}.
     */
    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    /**
     * @return true if this entry was made by paying an invoice from the deposits.
     */
    public boolean isInvoiceDeposit() {
        return payment != null;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Date getDate() {
        return new Date(dateLong);
    }

    public void setDate(Date date) {
        this.dateLong = date.getTime();
    }

    public long getDateLong() {
        return dateLong;
    }

    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Money getAmount() {
        return amount;
    }

    public void setAmount(Money amount) {
        this.amount = amount;
    }
}
