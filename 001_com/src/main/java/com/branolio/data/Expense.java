/*
 * An expense recorded against a project: its date as epoch milliseconds, an amount, an optional
 * category and tax data, billing fields, and invoice and reimbursement state. makeCopy gives the
 * copy a new identity and clears its invoice, reference and reimbursement state. makeCopyFor and
 * the three-argument copyFrom keep billing fields (billable, tax group, total) only for admin
 * persons. The three-argument copyFrom also sends each referenced entity through
 * EntityCache.resolve. getTotal returns the stored total only for billable expenses, and the
 * static helpers sum or combine lists of expenses into bags.
 */
package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Expense extends BaseObject 
{
    private Project project;
    /**
     * The date is held only as milliseconds since the epoch; getDate and setDate convert to and
     * from Date.
     */
    private long dateLong;
    private ExpenseCategory category;      // optional
    private Money amount;
    private TaxGroup taxAmountsTaxGroup;   // optional
    /**
     * Starts as an empty set rather than null, so the copy and aggregate methods can iterate it
     * directly.
     */
    private Set<TaxAmount> taxAmounts = new HashSet<>();
    public static final int DESCRIPTION_SIZE_MAX = 4000;
    @Size( max = DESCRIPTION_SIZE_MAX )
    protected String description;                   // optional
    public static final int NOTES_SIZE_MAX = 4000;
    @Size( max = NOTES_SIZE_MAX )
    protected String notes;                         // optional
    public static final int TAGS_SIZE_MAX = 255;
    @Size( max = TAGS_SIZE_MAX )
    protected Tags tags;                            // optional
    public static final int REFERENCE_SIZE_MAX = 100;
    @Size( max = REFERENCE_SIZE_MAX )
    protected String reference;
    private boolean billable;
    private boolean taxGroupEnabled;
    private TaxGroup taxGroup;                      // optional
    /**
     * Read through getTotal, which ignores this value while the expense is not billable.
     */
    private Money total;
    private Item item;
    private boolean invoiced;
    private ExpenseReimbursementStatus reimbursementStatus; // optional
    private Date reimbursementDate;                         // optional

    /**
     * Default constructor. All fields are initialized to their default values.
     */
    public Expense() {
    }
    
    /**
     * Instantiates a new instance with the given field values.
     */
    public Expense( Date date, ExpenseCategory category, Money amount, String description,
                    String notes, String reference, boolean billable, Money total ) {
        // date must not be null, because getTime() would throw a NullPointerException.
        this.dateLong = date.getTime();
        this.category = category;
        this.amount = amount;
        this.description = description;
        this.notes = notes;
        this.reference = reference;
        this.billable = billable;
        this.total = total;
    }

    /**
     * Returns a copy of this expense with a different uuid and creation date.
     */
    public Expense makeCopy() {
        // copyFrom does not copy project or item, so a copy made here has neither until they are
        // set.
        Expense copy = new Expense();
        copy.copyFrom( this );
        // Gives the copy its own identity: a new random uuid, created now and no updated date. The
        // steps below clear the reference, reimbursement and invoiced state, so the copy starts
        // out un-invoiced and unsubmitted.
        copy.setUuid( UUID.randomUUID() );
        copy.setCreated( new Date() );
        copy.setUpdated( null );
        copy.setReference( null );
        copy.setReimbursementStatus(null);
        copy.setReimbursementDate(null);
        copy.setInvoiced(false);
        return copy;
    }
    
    @Override
    public Expense makeCopyFor( Person person ) {
        // Unlike makeCopy, this keeps whatever identity the base copyFrom carries over and sets no
        // new uuid or dates.
        Expense copy = new Expense();
        copy.copyFrom( this );
        // Project and item are set explicitly because copyFrom(Expense) leaves them out.
        copy.setProject(getProject());
        copy.setItem(getItem());
        // For non-admins, billing data is removed: billable false, no tax group, tax group mode
        // off, total set to Money.valueOf(), and no item.
        if (!person.isAdmin()) {
            copy.setBillable(false);
            copy.setTaxGroup(null);
            copy.setTaxGroupEnabled(false);
            copy.setTotal(Money.valueOf());
            copy.setItem(null);
        }
        return copy;
    }

    /**
     * Copies every field except project and item. The tax amounts go into a new HashSet, so the
     * two expenses do not share one set. The other references are assigned as they are.
     */
    public void copyFrom( final Expense entity ) {
        super.copyFrom( entity );
        // getDate() returns a new Date and setDate stores only its milliseconds, so no Date object
        // is shared.
        setDate( entity.getDate() );
        setCategory( entity.getCategory() );
        setAmount( entity.getAmount() );
        setTaxAmountsTaxGroup( entity.getTaxAmountsTaxGroup() );
        setTaxAmounts( new HashSet<TaxAmount>( entity.getTaxAmounts() ) );
        setDescription( entity.getDescription() );
        setNotes( entity.getNotes() );
        setTags( entity.getTags() );
        setReference( entity.getReference() );
        setBillable( entity.isBillable() );
        setTaxGroup( entity.getTaxGroup() );
        setTaxGroupEnabled( entity.isTaxGroupEnabled() );
        setTotal( entity.getTotal() );
        setInvoiced(entity.isInvoiced());
        setReimbursementStatus(entity.getReimbursementStatus());
        setReimbursementDate(entity.getReimbursementDate());
    }

    @Override
    public void copyFrom(final BaseObject entity, final Person person, final DAOAccess daoAccess) {
        // entity must be an Expense; any other type throws ClassCastException here.
        final Expense copy = (Expense) entity;
        super.copyFrom( copy );
        // Creator, category, both tax groups and each tax are passed through EntityCache.resolve
        // with daoAccess instead of being assigned directly from the source.
        setCreator(EntityCache.resolve(copy.getCreator(), daoAccess));
        setDate( copy.getDate() );
        setCategory(EntityCache.resolve(copy.getCategory(), daoAccess));
        setAmount( copy.getAmount() );
        setTaxAmountsTaxGroup(EntityCache.resolve(copy.getTaxAmountsTaxGroup(), daoAccess));
        // Each TaxAmount is rebuilt with its resolved tax and the same amount, so the new set
        // holds no TaxAmount instances from the source.
        final HashSet<TaxAmount> newTaxAmounts = new HashSet<>();
        for (final TaxAmount taxAmount: copy.getTaxAmounts()) {
            final TaxAmount newTaxAmount = new TaxAmount(EntityCache.resolve(taxAmount.getTax(), daoAccess), taxAmount.getAmount());
            newTaxAmounts.add(newTaxAmount);
        }
        setTaxAmounts(newTaxAmounts);
        setDescription( copy.getDescription() );
        setNotes( copy.getNotes() );
        setTags( copy.getTags() );
        setReference( copy.getReference() );
        setInvoiced(copy.isInvoiced());
        setReimbursementStatus(copy.getReimbursementStatus());
        setReimbursementDate(copy.getReimbursementDate());
        
        // Billing fields are copied only for admins. For other persons, this object's current
        // billable flag, tax group, tax group flag and total stay unchanged.
        if (person.isAdmin()) {
            setBillable( copy.isBillable() );
            setTaxGroup(EntityCache.resolve(copy.getTaxGroup(), daoAccess));
            setTaxGroupEnabled( copy.isTaxGroupEnabled() );
            setTotal( copy.getTotal() );
        }
    }
    
    @Override
    public BaseObject getParent() 
    {
        // The parent is the project, which is null until one is set.
        return project;
    }

    /**
     * Creates and returns a new {@link Expense} instance initialized to default values. The
     * {@link Project} must be provided so that the new expense object can be properly initialized.
     * It can be {@code null} if there is no {@link Project} for the {@link Expense} yet.
     */
    public static Expense createDefaultExpense( Project project )
    {
        // Start of today in the system default time zone: the current zoned time is truncated to
        // whole days before conversion.
        Date date = Date.from(ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).toInstant());
        ExpenseCategory category = null;
        Money amount = Money.valueOf();
        String description = "";
        String notes = "";
        String reference = "";
        boolean billable = false;
        Money total = Money.valueOf();
        if ( project != null ) {
            // Billable only if both the project and its expense-billable flag say so. With no
            // project, the default stays false.
            billable = project.isBillable() && project.getExpenseBillable();
        }
        return new Expense( date, category, amount, description, notes, reference, billable, total );
    }

    //******************************** GETTERS AND SETTERS *******************************************

    public Project getProject() {
        return project;
    }

    public void setProject( final Project project ) {
        this.project = project;
    }    

    public long getDateLong() {
        return this.dateLong;
    }

    public void setDateLong( final long dateLong ) {
        this.dateLong = dateLong;
    }
    
    public Date getDate() {
        // Returns a new Date each call, so changing the returned object does not change the
        // expense.
        return new Date(dateLong);
    }

    public void setDate( final Date date ) {
        // A null date throws a NullPointerException.
        this.dateLong = date.getTime();
    }

    public ExpenseCategory getCategory() {
        return category;
    }

    public void setCategory( final ExpenseCategory category ) {
        this.category = category;
    }

    public Money getAmount() {
        return amount;
    }

    public void setAmount( final Money amount ) {
        this.amount = amount;
    }

    public TaxGroup getTaxAmountsTaxGroup() {
        return taxAmountsTaxGroup;
    }

    public void setTaxAmountsTaxGroup(final TaxGroup taxAmountsTaxGroup) {
        this.taxAmountsTaxGroup = taxAmountsTaxGroup;
    }

    public Set<TaxAmount> getTaxAmounts() {
        return taxAmounts;
    }

    public void setTaxAmounts(final Set<TaxAmount> taxAmounts) {
        this.taxAmounts = taxAmounts;
    }

    public TaxAmountsBag getTaxAmountsBag() {
        // A new bag is built from the current set on each call.
        return new TaxAmountsBag(this.taxAmounts);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setNotes( final String notes ) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public void setTags(final Tags tags) {
        this.tags = tags;
    }

    public Tags getTags() {
        if (tags == null) {
            // A null tags value is replaced by Tags.valueOf("") and stored, so later calls return
            // that same object instead of creating another.
            this.tags = Tags.valueOf("");
        }
        return tags;
    }

    public String getReference() {
        return reference;
    }

    public void setReference( final String reference ) {
        this.reference = reference;
    }

    public void setBillable( final boolean billable ) {
        this.billable = billable;
    }

    public boolean isBillable() {
        return billable;
    }

    public void setTaxGroup(final TaxGroup taxGroup) {
        this.taxGroup = taxGroup;
    }

    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    public void setTaxGroupEnabled(final boolean taxGroupEnabled) {
        this.taxGroupEnabled = taxGroupEnabled;
    }

    public boolean isTaxGroupEnabled() {
        return taxGroupEnabled;
    }

    public boolean isTaxable() {
        // Taxable when tax group mode is off, or when it is on and a group is set. Example:
        // enabled true with a null group gives false.
        return !taxGroupEnabled || taxGroup != null;
    }

    public ProjectRecordTaxGroup getProjectRecordTaxGroup() {
        // Non-billable expenses return null. Otherwise the record carries !taxGroupEnabled and the
        // tax group, e.g. enabled false gives a record with true and the group.
        return billable ? new ProjectRecordTaxGroup(!taxGroupEnabled, taxGroup) : null;
    }

    public void setTotal( final Money total ) {
        this.total = total;
    }

    public Money getTotal() {
        // For non-billable expenses this returns Money.valueOf with the amount's currency instead
        // of the stored total, so amount must not be null here.
        if ( !isBillable() ) {
         return Money.valueOf(getAmount().getCurrency());
        }
        return total;
    }
    
    public void setItem(final Item item) {
        this.item = item;
    }

    public Item getItem() {
        return this.item;
    }

    public void setInvoiced(boolean invoiced) {
        this.invoiced = invoiced;
    }

    public boolean isInvoiced() {
        return invoiced;
    }

    //************************** METHODS TO CALCULATE AGGREGATE VALUES ********************************

    public static boolean hasInvoiced(List<Expense> expenses) {
        // Null entries are skipped. An empty list gives false, and the loop stops at the first
        // invoiced expense.
        for (final Expense expense: expenses) {
            if (expense != null && expense.isInvoiced()) {
                return true;
            }
        }
        return false;
    }

    public static TaxAmountsBag getTaxAmountsBag(final List<Expense> expenses) {
        final TaxAmountsBag taxAmountsBag = new TaxAmountsBag();
        // Unlike hasInvoiced, null entries are not skipped here and would throw.
        for (final Expense expense: expenses) {
            final Set<TaxAmount> taxAmounts = expense.getTaxAmounts();
            taxAmountsBag.addAll(taxAmounts);
        }
        return taxAmountsBag;
    }

    public static MoneyBag getAmount(final List<Expense> expenses) {
        final MoneyBag moneyBag = new MoneyBag();
        for (final Expense expense: expenses) {
            final Money amount = expense.getAmount();
            moneyBag.add(amount);
        }
        return moneyBag;
    }

    public static MoneyBag getTotal( final List<Expense> expenses )
    {
        MoneyBag totalBag = new MoneyBag();

        for ( Expense e : expenses )
        {
            // Only billable expenses are added. For the others, getTotal would return a
            // currency-only Money.valueOf rather than a stored total.
            if ( e.isBillable() )
            {
                totalBag.add( e.getTotal() );
            }
        }
        return totalBag;
    }

    public ExpenseReimbursementStatus getReimbursementStatus() {
        return reimbursementStatus;
    }

    public void setReimbursementStatus(ExpenseReimbursementStatus reimbursementStatus) {
        this.reimbursementStatus = reimbursementStatus;
    }

    public Date getReimbursementDate() {
        return reimbursementDate;
    }

    public void setReimbursementDate(Date reimbursementDate) {
        this.reimbursementDate = reimbursementDate;
    }
}
