package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

/**
 * Payment entity.
 */
public class Payment extends BaseObject {

    private Invoice invoice;

    public static final int REFERENCE_SIZE_MAX = 100;
    @Size(max = REFERENCE_SIZE_MAX)
    protected String reference;

    /**
     * The date is held as epoch milliseconds, so the stored date cannot be changed through a Date
     * object that was passed in or returned.
     */
    private long dateLong;

    public static final int NOTES_SIZE_MAX = 4000;
    @Size(max = NOTES_SIZE_MAX)
    protected String notes;

    /**
     * Payment amount.
     */
    private Money amount;

    /**
     * Reference to a deposit entry that this payment is related to.
     */
    private Deposit deposit;

    /**
     * Constructor.
     */
    public Payment() {

    }

    /**
     * Constructor. Sets reference and notes as empty strings.
     *
     * @param date payment date
     * @param amount payment amount
     */
    public Payment(Date date, Money amount) {
        // Reference and notes start as empty strings, not null.
        this("", date, "", amount);
    }

    /**
     * Constructor.
     *
     * @param reference payment reference
     * @param notes payment notes
     * @param date payment date
     * @param amount payment amount
     */
    public Payment(String reference, Date date, String notes, Money amount) {
        this.reference = reference;
        // The date must not be null, because getTime is called on it directly.
        this.dateLong = date.getTime();
        this.notes = notes;
        this.amount = amount;
    }

    /**
     * The copy gets a new UUID, a creation time of now, no update time and no reference. Invoice
     * and deposit are not copied, because copyFrom never sets them.
     */
    public Payment makeCopy() {
        Payment copy = new Payment();
        copy.copyFrom(this);
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        copy.setReference(null);
        return copy;
    }

    @Override
    public Payment makeCopyFor(Person person) {
        // Non-admins get null instead of a copy.
        if (!person.isAdmin()) {
            return null;
        }
        Payment copy = new Payment();
        copy.copyFrom(this);
        // Payment parent properties should be copied only for allowed users.
        copy.setInvoice(getInvoice());
        copy.setDeposit(getDeposit());
        return copy;
    }

    /**
     * Copy business object from another business object.
     * <p>
     * Original identifier is not copied.
     *
     * @param object business object reference used as source
     */
    public void copyFrom(Payment object) {
        // The amount Money object is shared with the source. Invoice and deposit are left as they
        // are.
        super.copyFrom(object);
        setReference(object.getReference());
        setDate(object.getDate());
        setNotes(object.getNotes());
        setAmount((object.getAmount()));
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // Resolve cached instances for child objects.
        Payment source = (Payment) object;
        super.copyFrom(source);
        // The creator is replaced by the instance from the entity cache, so the copy points to the
        // cached entity rather than to the source's instance.
        setCreator(EntityCache.resolve(source.getCreator(), dao));
        setReference(source.getReference());
        setDate(source.getDate());
        setNotes(source.getNotes());
        setAmount((source.getAmount()));
    }

    @Override
    public BaseObject getParent() {
        return invoice;
    }

    /**
     * @return the reference
     */
    public String getReference() {
        return reference;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        // A new Date is returned on every call, so changing it does not affect this payment.
        return new Date(dateLong);
    }

    /**
     * @return the invoice
     */
    public Invoice getInvoice() {
        return invoice;
    }

    /**
     * @param reference the reference to set
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.dateLong = date.getTime();
    }

    /**
     * @return the date in milliseconds
     */
    public long getDateLong() {
        return dateLong;
    }

    /**
     * @param dateLong the date in milliseconds to set
     */
    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }

    /**
     * @param invoice the invoice to set
     */
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @param notes the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @return the amount
     */
    public Money getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(Money amount) {
        this.amount = amount;
    }

    /**
     * Get deposit entry that the payment is related to.
     *
     * @return Deposit.
     */
    public Deposit getDeposit() {
        return deposit;
    }

    /**
     * Set deposit entry that the payment is related to.
     * <p>
     * Do not use in business code.
     * {@link #attachDeposit(Deposit)}
     * {@link #detachDeposit(Deposit)}
     *
     * @param deposit Deposit to set.
     */
    public void setDeposit(Deposit deposit) {
        // Sets only this side of the link; the deposit's back-reference is left untouched.
        this.deposit = deposit;
    }

    /**
     * Add entry to a deposit.
     *
     * @param deposit Deposit to set.
     */
    public void attachDeposit(Deposit deposit) {
        // Sets both sides of the link: this payment's deposit and the deposit's payment.
        this.deposit = deposit;
        // And set deposit back-reference.
        deposit.setPayment(this);
    }

    /**
     * Remove entry from a deposit.
     *
     * @param deposit Deposit to set.
     */
    public void detachDeposit(Deposit deposit) {
        // The field is cleared whichever deposit is passed; only the given deposit's
        // back-reference is cleared.
        this.deposit = null;
        // And clear back-reference from a deposit.
        deposit.setPayment(null);
    }
}
