/*
 * Models a client invoice: its dates, a due date derived from the invoice date plus due days, line
 * items, payments, a currency with exchange rates, an invoice-wide discount and taxes. Item
 * subtotals are cached: changes to items, currency or exchange rates set isTotalDirty, and the
 * subtotal getters call updateTotals only when that flag is set. Taxes are not cached; every
 * getTaxesTotal or getTaxTotal call reruns computeTaxes, which converts each item's taxes into the
 * invoice currency and then deducts the discount's share. The balance is the discounted total plus
 * taxes minus the payments, and static helpers add these figures across many invoices into a
 * MoneyBag.
 */
package com.branolio.data;

import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.ExchangeManager;
import com.branolio.common.money.ExchangeRate;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Invoice extends BaseObject {

    /**
     * Used by updateTotals and computeTaxes, which log calculation failures and carry on instead
     * of throwing.
     */
    static Logger log = LoggerFactory.getLogger(Invoice.class.getName());

    // The client who the invoice belongs to.
    private Client client;

    // The recurring invoice this document was created from.
    private RecurringInvoice recurringInvoice;

    // The invoice date in milliseconds.
    private long dateLong;

    public static final int PERIOD_SIZE_MAX = 255;

    @Size(max = PERIOD_SIZE_MAX)
    protected String period;

    // The date when balance must be paid.
    private Date dueDate;

    // Due date specified as the number of days after the invoice date.
    private Integer dueDays;

    // Due days reported when none are set.
    private static final Integer NO_DUE_DAYS = 0;

    // The date the invoice was paid.
    private Date paymentDate;

    // if the invoice has been cancelled
    private boolean cancelled;

    // if the invoice has been paid
    private boolean paid;

    // The invoice number.
    public static final int NUMBER_SIZE_MAX = 100;
    @Size(max = NUMBER_SIZE_MAX)
    protected String number;

    // Free-text notes.
    public static final int NOTES_SIZE_MAX = 4000;
    @Size(max = NOTES_SIZE_MAX)
    protected String notes;

    // The contact to which the invoice is addressed.
    public static final int ATTENTION_SIZE_MAX = 255;
    @Size(max = ATTENTION_SIZE_MAX)
    protected String attention;

    // The contract number.
    public static final int CONTRACT_NUMBER_SIZE_MAX = 50;
    @Size(max = CONTRACT_NUMBER_SIZE_MAX)
    protected String contractNumber;

    // The invoice reference.
    public static final int REFERENCE_SIZE_MAX = 100;
    @Size(max = REFERENCE_SIZE_MAX)
    protected String reference;

    // The invoice currency.
    private Currency currency;

    // One or more taxes applied to the entire invoice on top of any taxes applied to each invoice item.
    private TaxGroup taxGroup;

    // The rounding mode when calculating taxes. Defaults to HALF_EVEN.
    private RoundingMode taxesTotalRoundingMode;

    // Exchange rates that apply to monetary amounts in this invoice.
    private Set<ExchangeRate> exchangeRates = new HashSet<>();

    // The invoice items.
    private Set<Item> items = new HashSet<>();

    // The subtotal for service items.
    private Money serviceItemsSubtotal;

    // The subtotal for expense items.
    private Money expenseItemsSubtotal;

    // The subtotal for mileage items.
    private Money mileageItemsSubtotal;

    // The subtotal for product items.
    private Money productItemsSubtotal;

    // The subtotal for regular items.
    private Money regularItemsSubtotal;

    // The sum of all item totals, before the invoice discount.
    private Money regularTotal;

    // The discount applied to the invoice total.
    private MoneyDiscount totalDiscount;

    //  The raw total is the sum of the amounts of the items (without discount).
    private Money rawTotal;

    // The total of all taxes.
    private Money taxesTotal;

    // Per-tax totals.
    private Map<Tax, Money> taxTotals;

    // Set when the totals need recomputing.
    private boolean isTotalDirty = false;

    // The exchange manager.
    private ExchangeManager exchangeManager;

    // Payments received towards the amount due.
    private Set<Payment> payments = new HashSet<>();

    /**
     * Seeds the default currency and HALF_EVEN rounding, and builds the exchange manager over this
     * instance's own empty rate set. Calling updateTotals here leaves every subtotal as zero Money
     * rather than null. The date stays at 0 millis and dueDate stays null until a date or due days
     * are set.
     */
    public Invoice() {
        currency = Money.getDefaultCurrency();
        taxesTotalRoundingMode = RoundingMode.HALF_EVEN;
        exchangeManager = ExchangeManager.getInstance(exchangeRates);
        updateTotals();
    }

    /**
     * The currency changes after this() has already built zero totals in the default currency, so
     * the flag is set to rebuild them. updateDueDate runs last because it reads both dateLong and
     * dueDays. For example, dueDays 30 puts the due date 30 calendar days after the given date.
     */
    public Invoice(Date date, String number, Currency currency, Integer dueDays) {
        this();

        this.dateLong = date.getTime();
        this.number = number;
        this.currency = currency;
        isTotalDirty = true;
        this.dueDays = dueDays;

        updateDueDate();
    }

    /**
     * The copy gets fields from copyFrom but no items or payments, plus a fresh UUID, a creation
     * time of now, no update time and empty notes. This method does not set the client or
     * recurring invoice itself, unlike makeCopyFor.
     */
    public Invoice makeCopy() {
        Invoice newInvoice = new Invoice();
        newInvoice.copyFrom(this);
        newInvoice.setUuid(UUID.randomUUID());
        newInvoice.setCreated(new Date());
        newInvoice.setUpdated(null);
        newInvoice.setNotes(""); // reset notes
        return newInvoice;
    }

    /**
     * Only an admin owner gets a copy; any other person gets null, so callers must check the
     * result. The copy shares this invoice's client and recurring invoice references and keeps
     * whatever UUID copyFrom leaves.
     */
    @Override
    public Invoice makeCopyFor(Person newOwner) {
        if (newOwner.isAdmin()) {
            Invoice newInvoice = new Invoice();
            newInvoice.copyFrom(this);
            newInvoice.setClient(this.getClient());
            newInvoice.setRecurringInvoice(this.getRecurringInvoice());
            return newInvoice;
        }
        return null;
    }

    /**
     * setDate runs before setDueDays so that the due date recomputed inside setDueDays uses the
     * copied date. Getters that turn null into "" or 0 (period, notes, reference, contract number,
     * due days) make the copy store those values instead of null. setCurrency ignores null, so a
     * null model currency leaves this invoice's currency as it is. The model's exchange-rate set
     * object is passed on as is, and a new exchange manager is built over it.
     */
    public void copyFrom(Invoice model) {
        super.copyFrom(model);

        // Mutable fields
        this.setDate(model.getDate());
        this.setPeriod(model.getPeriod());
        this.setDueDays(model.getDueDays());
        this.setPaymentDate(model.getPaymentDate());
        this.setCancelled(model.getCancelled());
        this.setPaid(model.getPaid());
        this.setNumber(model.getNumber());
        this.setNotes(model.getNotes());
        this.setAttention(model.getAttention());
        this.setContractNumber(model.getContractNumber());
        this.setReference(model.getReference());
        this.setCurrency(model.getCurrency());
        this.setTaxGroup(model.getTaxGroup());
        this.setTaxesTotalRoundingMode(model.getTaxesTotalRoundingMode());
        this.setExchangeRates(model.getExchangeRates());
        this.setTotalDiscount(model.getTotalDiscount());
        // Do not set items
    }

    /**
     * Same field copy as copyFrom(Invoice), except the creator and tax group are resolved through
     * EntityCache with the given DAO access. The cast throws ClassCastException if the model is
     * not an Invoice.
     */
    @Override
    public void copyFrom(BaseObject model, Person person, DAOAccess daoAccess) {
        Invoice strongModel = (Invoice) model;
        super.copyFrom(strongModel);

        this.setCreator(EntityCache.resolve(strongModel.getCreator(), daoAccess));

        // Mutable fields
        this.setDate(strongModel.getDate());
        this.setPeriod(strongModel.getPeriod());
        this.setDueDays(strongModel.getDueDays());
        this.setPaymentDate(strongModel.getPaymentDate());
        this.setCancelled(strongModel.getCancelled());
        this.setPaid(strongModel.getPaid());
        this.setNumber(strongModel.getNumber());
        this.setNotes(strongModel.getNotes());
        this.setAttention(strongModel.getAttention());
        this.setContractNumber(strongModel.getContractNumber());
        this.setReference(strongModel.getReference());
        this.setCurrency(strongModel.getCurrency());
        this.setTaxGroup(EntityCache.resolve(strongModel.getTaxGroup(), daoAccess));
        this.setTaxesTotalRoundingMode(strongModel.getTaxesTotalRoundingMode());
        this.setExchangeRates(strongModel.getExchangeRates());
        this.setTotalDiscount(strongModel.getTotalDiscount());
        // Do not set items
    }

    @Override
    public BaseObject getParent() {
        return client;
    }

    /**
     * Groups items by project, creating one InvoiceProject for each distinct project on first
     * sight and adding later items to it. Items with no project are left out. For example, items A
     * and B on P1 and C on P2 give two entries, with P1 holding two items. The list order follows
     * the HashMap and is unspecified.
     */
    public List<InvoiceProject> getProjects() {
        Map<Project, InvoiceProject> budget = new HashMap<>();

        for (Item item : items) {
            Project project = item.getProject();
            if (project != null) {
                InvoiceProject invoiceProject;
                if (!budget.containsKey(project)) {
                    invoiceProject = new InvoiceProject(this, project);
                    budget.put(project, invoiceProject);
                } else {
                    invoiceProject = budget.get(project);
                }
                invoiceProject.addItem(item);
            }
        }

        return new ArrayList<>(budget.values());
    }

    /**
     * This and the four filters below build a new set on every call, so changing the result does
     * not change the invoice. An item flagged for several kinds appears in each matching set,
     * while updateTotals counts it under only the first matching kind.
     */
    public Set<Item> getRegularItems() {
        Set<Item> regularItems = new HashSet<>();
        for (Item item : items) {
            if (item.isRegularItem()) {
                regularItems.add(item);
            }
        }
        return regularItems;
    }

    public Set<Item> getServiceItems() {
        Set<Item> serviceItems = new HashSet<>();
        for (Item item : items) {
            if (item.isServiceItem()) {
                serviceItems.add(item);
            }
        }
        return serviceItems;
    }

    public Set<Item> getExpenseItems() {
        Set<Item> expenseItems = new HashSet<>();
        for (Item item : items) {
            if (item.isExpenseItem()) {
                expenseItems.add(item);
            }
        }
        return expenseItems;
    }

    public Set<Item> getMileageItems() {
        Set<Item> mileageItems = new HashSet<>();
        for (Item item : items) {
            if (item.isMileageItem()) {
                mileageItems.add(item);
            }
        }
        return mileageItems;
    }

    public Set<Item> getProductItems() {
        Set<Item> productItems = new HashSet<>();
        for (Item item : items) {
            if (item.isProductItem()) {
                productItems.add(item);
            }
        }
        return productItems;
    }

    /**
     * Linear search by UUID that returns null when nothing matches. Every item must have a UUID,
     * because getUuid() is dereferenced.
     */
    public Item getItem(UUID itemUuid) {
        for (Item item : items) {
            if (item.getUuid().equals(itemUuid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the live set, so adding or removing through it skips the dirty flag and leaves
     * cached subtotals stale.
     */
    public Set<Item> getItems() {
        return items;
    }

    /**
     * Replaces the whole set without setting each item's invoice back-reference, which addItem
     * does.
     */
    public void setItems(Set<Item> items) {
        this.items = items;
        isTotalDirty = true;
    }

    /**
     * Links the item back to this invoice and marks the totals dirty, so the next subtotal getter
     * recomputes.
     */
    public void addItem(Item item) {
        item.setInvoice(this);
        items.add(item);
        isTotalDirty = true;
    }

    /**
     * Clears the back-reference so the removed item no longer points at this invoice.
     */
    public void removeItem(Item item) {
        items.remove(item);
        item.setInvoice(null);
        isTotalDirty = true;
    }

    /**
     * Gets the exchange manager.
     *
     * @return the exchange manager
     */
    public ExchangeManager getExchangeManager() {
        return exchangeManager;
    }

    /**
     * Null is reported as an empty string; getPeriod, getReference and getContractNumber follow
     * the same rule.
     */
    public String getNotes() {
        return (notes == null) ? "" : notes;
    }

    public void setNotes(String note) {
        this.notes = note;
    }

    public String getPeriod() {
        return (period == null) ? "" : period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Same linear UUID search as getItem, over payments.
     */
    public Payment getPayment(UUID uuid) {
        for (Payment payment : payments) {
            if (payment.getUuid().equals(uuid)) {
                return payment;
            }
        }
        return null;
    }

    public Set<Payment> getPayments() {
        return payments;
    }

    /**
     * No dirty flag is needed here, because payments are summed afresh on each getPaymentsTotal
     * call.
     */
    public void setPayments(Set<Payment> payments) {
        this.payments = payments;
    }

    /**
     * Picks the payment with the greatest dateLong. Collections.max throws NoSuchElementException
     * when there are no payments. Among payments with equal dates, the one returned depends on
     * HashSet iteration order.
     */
    public Payment getLatestPayment() {
        return Collections.max(payments, new Comparator<Payment>() {
            @Override
            public int compare(Payment p1, Payment p2) {
                return Long.compare(p1.getDateLong(), p2.getDateLong());
            }
        });
    }

    /**
     * Record a payment towards the invoice.
     */
    public void addPayment(Payment payment) {
        // Payments are not part of the cached totals, so adding one does not set isTotalDirty.
        payments.add(payment);
        payment.setInvoice(this);
    }

    /**
     * Remove a payment.
     */
    public void removePayment(Payment payment) {
        payments.remove(payment);
        payment.setInvoice(null);
    }

    /**
     * @return the total for all payments.
     */
    public Money getPaymentsTotal() {
        // Starts from zero in the invoice currency. Any payment whose addition throws is skipped
        // silently, so the result counts only the payments that could be added.
        Money total = Money.valueOf(getCurrency());
        for (Payment applied : payments) {
            try {
                total = total.add(applied.getAmount());
            } catch (Exception e) {
                // nop
            }
        }
        return total;
    }

    /**
     * The amount still unpaid after the payments are deducted.
     *
     * @return the invoice balance
     */
    public Money getBalance() {
        // Recomputes the totals unconditionally but leaves isTotalDirty as it was. For example, a
        // discounted total of 1000, taxes of 200 and payments of 500 give a balance of 700. A
        // currency mismatch during subtraction yields zero in the invoice currency.
        updateTotals();
        try {
            return this.getGrandTotal().subtract(this.getPaymentsTotal());
        } catch (MismatchedCurrenciesException e) {
            return Money.valueOf(getCurrency());
        }
    }

    /**
     * The due date is recomputed immediately from the current invoice date; a later setDate
     * recomputes it again.
     */
    public void setDueDays(Integer dueDays) {
        this.dueDays = dueDays;
        updateDueDate();
    }

    public Integer getDueDays() {
        // An unset value is reported as 0, which is also what updateDueDate uses.
        return (dueDays != null) ? dueDays : NO_DUE_DAYS;
    }

    public Date getDueDate() {
        return dueDate;
    }

    /**
     * Adds dueDays calendar days to the invoice date in the default time zone, so month and year
     * rollovers are handled by Calendar. Null due days give a due date equal to the invoice date,
     * including its time of day, and a negative value moves it earlier.
     */
    private void updateDueDate() {
        int dueDays = 0;
        if (this.dueDays != null) {
            dueDays = this.dueDays;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateLong);
        calendar.add(Calendar.DATE, dueDays);
        dueDate = calendar.getTime();
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean getCancelled() {
        return cancelled;
    }

    public boolean isCancelled() {
        return getCancelled();
    }

    public boolean getPaid() {
        return paid;
    }

    public boolean isPaid() {
        return getPaid();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Counts whole days, truncated in the system default zone, from the invoice date to today or,
     * once the invoice is paid, to the payment date. For example, an invoice paid three days after
     * its date stays 3 days old no matter when this is called. A paid invoice must have a payment
     * date, or the dereference fails.
     */
    public Integer getAgeInDays() {
        ZonedDateTime fromInstant = getDate().toInstant().atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime toInstant = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS);
        if (isPaid()) {
            toInstant = getPaymentDate().toInstant().atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
        }
        return (int) ChronoUnit.DAYS.between(fromInstant, toInstant);
    }

    /**
     * @return the paymentDate
     */
    public Date getPaymentDate() {
        return paymentDate;
    }

    /**
     * @param paymentDate the paymentDate to set
     */
    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = ObjectUtil.getPureUtilDate(paymentDate);
    }

    /**
     * Compares instants, so the invoice becomes overdue at the due date's exact time of day.
     * Cancelled invoices are not excluded; only paid ones and those with no due date are.
     */
    public boolean isOverdue() {
        return !isPaid() && getDueDate() != null && getDueDate().before(new Date());
    }

    /**
     * @return the currency
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(Currency currency) {
        // A null currency is ignored. Otherwise the flag forces the subtotals to be rebuilt, with
        // item amounts converted into the new currency by the exchange manager.
        if (currency != null) {
            this.currency = currency;

            // Reset running total
            isTotalDirty = true;
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String identifier) {
        this.number = identifier;
    }

    /**
     * @return the dateLong
     */
    public long getDateLong() {
        return dateLong;
    }

    /**
     * @param dateLong the dateLong to set
     */
    public void setDateLong(long dateLong) {
        // The due date is kept in step with the invoice date.
        this.dateLong = dateLong;
        updateDueDate();
    }

    /**
     * @return the date
     */
    public Date getDate() {
        // Returns a new Date each call, so callers cannot change the stored millis through it.
        return new Date(dateLong);
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        // The date must not be null; its millis are stored and the due date is recomputed from
        // them.
        dateLong = date.getTime();
        updateDueDate();
    }

    /**
     * @return the client
     */
    public Client getClient() {
        return client;
    }

    /**
     * @param client the client to set
     */
    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * @param exchangeRates the exchangeRates to set
     */
    public void setExchangeRates(Set<ExchangeRate> exchangeRates) {
        // Stores the given set by reference and rebuilds the exchange manager over it, so later
        // conversions use these rates; the totals are marked dirty to match.
        this.exchangeRates = exchangeRates;
        isTotalDirty = true;
        this.exchangeManager = ExchangeManager.getInstance(exchangeRates);
    }

    /**
     * @return the exchangeRates
     */
    public Set<ExchangeRate> getExchangeRates() {
        return exchangeRates;
    }

    /**
     * Returns the total billable time.
     *
     * @return the total billable time
     */
    public long getBillableTime() {
        // Sums each item's billable time in whatever unit Item reports; this value feeds the
        // decimal and clock formats below.
        long time = 0;
        for (Item item : this.getItems()) {
            time = time + item.getBillableTime();
        }
        return time;
    }

    /**
     * Returns the total billable time in decimal hour format with a given precision in the number of decimal places.
     *
     * @return the number of hours with a given precision
     */
    public BigDecimal getBillableTimeAsDecimal() {
        // Converts with the precision flag chosen by getBillableTimeExactPrecisionEnabled.
        return TimeEntry.getTimeAsDecimal(this.getBillableTime(), this.getBillableTimeExactPrecisionEnabled());
    }

    /**
     * Gets the total billable time in hh:mm format.
     *
     * @return the total time in hh:mm format
     */
    public String getBillableTimeAsHour() {
        return TimeFormats.formatClockDefault(getBillableTime());
    }

    /**
     * Gets the exact precision option of total of service item.
     *
     * @return the exact precision option
     */
    public boolean getBillableTimeExactPrecisionEnabled() {
        // Uses the flag of the first service item in a list copied from a HashSet, so when service
        // items disagree, which flag wins is unspecified. With no service items it returns true.
        ArrayList<Item> serviceItems = new ArrayList<>(getServiceItems());
        if (!serviceItems.isEmpty()) {
            return serviceItems.get(0).getBillableTimeExactPrecisionEnabled();
        } else {
            return true;
        }
    }

    public Money getServiceItemsSubtotal() {
        // This and the other subtotal getters recompute only when the dirty flag is set and then
        // clear it, so repeated reads reuse the cached values.
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return serviceItemsSubtotal;
    }

    public Money getExpenseItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return expenseItemsSubtotal;
    }

    public Money getMileageItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return mileageItemsSubtotal;
    }

    public Money getProductItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return productItemsSubtotal;
    }

    public Money getRegularItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return regularItemsSubtotal;
    }

    public Money getTotal() {
        // The discount is applied on every call, so setTotalDiscount takes effect without marking
        // the totals dirty.
        return getTotalDiscount().apply(this.getRegularTotal());
    }

    public Money getRegularTotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return regularTotal;
    }

    public Money getRawTotal() {
        // Sum of each item's regular total, while regularTotal sums each item's final total.
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return rawTotal;
    }

    /**
     * @return the total discount
     */
    public MoneyDiscount getTotalDiscount() {
        // A null discount is replaced by the shared default, so callers never receive null.
        return (totalDiscount == null) ? MoneyDiscount.DEFAULT_MONEY_DISCOUNT : totalDiscount;
    }

    /**
     * @param totalDiscount the total discount to set
     */
    public void setTotalDiscount(MoneyDiscount totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public boolean isTotalDiscounted() {
        return getTotalDiscount().isEnabled();
    }

    /**
     * Resets all seven sums to zero in the current currency, then converts each item's total and
     * regular total into that currency. The subtotal goes to the first matching kind, checked as
     * service, expense, mileage, product, regular, while every item adds to regularTotal. For
     * example, a service item of 100 and a product item of 50 give subtotals of 100 and 50 and a
     * regularTotal of 150. An exception stops the loop and leaves partial sums from the items
     * already processed.
     */
    private void updateTotals() {
        serviceItemsSubtotal = Money.valueOf(currency);
        expenseItemsSubtotal = Money.valueOf(currency);
        mileageItemsSubtotal = Money.valueOf(currency);
        productItemsSubtotal = Money.valueOf(currency);
        regularItemsSubtotal = Money.valueOf(currency);

        regularTotal = Money.valueOf(currency);
        rawTotal = Money.valueOf(currency);
        try {
            for (Item item : getItems()) {
                Money total = exchangeManager.exchange(item.getTotal(), currency);
                // This local shadows the rawTotal field, which is why the accumulation below
                // writes through this.rawTotal.
                Money rawTotal = exchangeManager.exchange(item.getRegularTotal(), currency);

                if (item.isServiceItem()) {
                    serviceItemsSubtotal = serviceItemsSubtotal.add(total);
                } else if (item.isExpenseItem()) {
                    expenseItemsSubtotal = expenseItemsSubtotal.add(total);
                } else if (item.isMileageItem()) {
                    mileageItemsSubtotal = mileageItemsSubtotal.add(total);
                } else if (item.isProductItem()) {
                    productItemsSubtotal = productItemsSubtotal.add(total);
                } else if (item.isRegularItem()) {
                    regularItemsSubtotal = regularItemsSubtotal.add(total);
                }

                regularTotal = regularTotal.add(total);
                this.rawTotal = this.rawTotal.add(rawTotal);
            }
        } catch (Exception e) {
            log.error("Failed to calculate totals for an invoice", e);
        }
    }

    public void setTaxGroup(TaxGroup taxGroup) {
        this.taxGroup = taxGroup;
        taxesTotal = null; // reset taxes total
    }

    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    /**
     * Rebuilds the per-tax map and the overall tax total from scratch on each call, so it reflects
     * the current items, tax group and discount.
     */
    private void computeTaxes() {
        this.taxTotals = new HashMap<>();
        this.taxesTotal = Money.valueOf(currency);

        List<Tax> taxes = this.getTaxes();
        for (Tax tax : taxes) {
            // Seeding every known tax with zero makes the lookup below non-null for any tax
            // returned by getTaxes.
            taxTotals.put(tax, Money.valueOf(BigDecimal.ZERO, currency));
        }

        // Add-up line-item taxes by iterating line-items
        for (Item item : getItems()) {
            for (Tax tax : taxes) {
                try {
                    // A failure for one item and tax pair is logged and skipped, leaving the other
                    // pairs counted.
                    Money taxTotal = exchangeManager.exchange(item.calculateTaxTotal(tax), currency);
                    Money totalsItem = taxTotals.get(tax);
                    taxTotals.put(tax, totalsItem.add(taxTotal));
                    taxesTotal = taxesTotal.add(taxTotal);
                } catch (Exception e) {
                    log.warn("Failed to calculate tax total for item", e);
                }
            }
        }

        if (isTotalDiscounted()) {
            try {
                // With a PERCENTAGE discount each tax total is reduced by the same percentage.
                if (this.getTotalDiscount().getDiscountType().equals(Discount.PERCENTAGE)) {
                    for (Tax tax : taxes) {
                        Money taxTotal = taxTotals.get(tax);
                        Money taxDeduction = exchangeManager.exchange(taxTotal.multiply(this.getTotalDiscount().getPercentageValue()), currency);
                        Money taxResult = taxTotal.subtract(taxDeduction);
                        taxTotals.put(tax, taxResult);
                        taxesTotal = taxesTotal.subtract(taxDeduction);
                    }
                } // Otherwise the fixed discount is applied through each tax rule of the invoice tax group.
                else if (taxGroup != null) {
                    for (Tax tax : taxGroup.getTaxes()) {
                        TaxRule taxRule = taxGroup.getTaxRule(tax);
                        if (taxRule != null) {
                            Money taxTotal = taxTotals.get(tax);
                            Money taxDeduction = exchangeManager.exchange(taxRule.apply(this.getTotalDiscount().getFixedValue(), null), currency);
                            Money taxResult = taxTotal.subtract(taxDeduction);
                            taxTotals.put(tax, taxResult);
                            taxesTotal = taxesTotal.subtract(taxDeduction);
                        }
                    }
                }
            } catch (Exception e) {
                log.warn("Failed to calculate tax total for invoice discount", e);
            }
        }

        // Round the taxes total to two decimals.
        taxesTotal = Money.valueOf(taxesTotal.getAmount().setScale(2, this.taxesTotalRoundingMode), currency);
    }

    public void setTaxesTotalRoundingMode(RoundingMode taxesTotalRoundingMode) {
        this.taxesTotalRoundingMode = taxesTotalRoundingMode;
    }

    public RoundingMode getTaxesTotalRoundingMode() {
        return taxesTotalRoundingMode;
    }

    public Tax getTax(String name) {
        // Requires a tax group with a rule of that name, since both lookups are dereferenced.
        return taxGroup.getTaxRule(name).getTax();
    }

    public TaxRate getTaxRate(Tax tax, Item item) {
        return tax.getTaxRate(item.getCatalogItem());
    }

    /**
     * Union of the invoice group's taxes and those of every item whose tax group is enabled and
     * set. The set removes duplicates, and the list order is unspecified.
     */
    public List<Tax> getTaxes() {
        Set<Tax> taxes = new HashSet<>();

        if (taxGroup != null) {
            taxes.addAll(taxGroup.getTaxes());
        }

        for (Item item : getItems()) {
            if (item.isTaxGroupEnabled() && item.getTaxGroup() != null) {
                taxes.addAll(item.getTaxGroup().getTaxes());
            }
        }

        return new ArrayList<>(taxes);
    }

    /**
     * Recomputes every tax, then returns this one rounded to two places, or null when the tax does
     * not appear on the invoice.
     */
    public Money getTaxTotal(Tax tax) {
        computeTaxes();
        final Money taxTotalsItem = taxTotals.get(tax);
        if (taxTotalsItem != null) {
            return Money.valueOf(taxTotalsItem.getAmount().setScale(2, this.taxesTotalRoundingMode), currency);
        }
        return null;
    }

    public Money getTaxesTotal() {
        // Recomputed on every call rather than cached.
        computeTaxes();
        return taxesTotal;
    }

    public Money getGrandTotal() {
        try {
            // Adds the taxes to the discounted total; a currency mismatch returns null, which
            // callers such as getBalance and the static getGrandTotal then receive.
            return this.getTotal().add(this.getTaxesTotal());
        } catch (MismatchedCurrenciesException e) {
            return null;
        }
    }

    /**
     * Subtracts the amounts of the expense items' expenses from the discounted total; taxes are
     * not part of this figure.
     */
    public MoneyBag getProfit() {
        MoneyBag expenses = new MoneyBag();
        for (Item item : getExpenseItems()) {
            expenses.add(item.getExpense().getAmount());
        }

        MoneyBag profit = new MoneyBag();
        profit.add(this.getTotal());
        profit.subtract(expenses);

        return profit;
    }

    public String getAttention() {
        return this.attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getReference() {
        return (this.reference == null) ? "" : this.reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getContractNumber() {
        return (this.contractNumber == null) ? "" : this.contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    @Override
    public String toString() {
        // Returns the invoice number, which may be null.
        return getNumber();
    }

    /**
     * Each invoice's balance is recomputed as it is added; the other static helpers below sum
     * their figures the same way.
     */
    public static MoneyBag getBalance(List<Invoice> invoices) {
        MoneyBag balance = new MoneyBag();
        for (Invoice invoice : invoices) {
            balance.add(invoice.getBalance());
        }
        return balance;
    }

    public static MoneyBag getTotal(List<Invoice> invoices) {
        MoneyBag total = new MoneyBag();
        for (Invoice invoice : invoices) {
            total.add(invoice.getTotal());
        }
        return total;
    }

    public static MoneyBag getTaxesTotal(List<Invoice> invoices) {
        MoneyBag taxesTotal = new MoneyBag();
        for (Invoice invoice : invoices) {
            taxesTotal.add(invoice.getTaxesTotal());
        }
        return taxesTotal;
    }

    public static MoneyBag getGrandTotal(List<Invoice> invoices) {
        MoneyBag grandTotal = new MoneyBag();
        for (Invoice invoice : invoices) {
            grandTotal.add(invoice.getGrandTotal());
        }
        return grandTotal;
    }

    public static MoneyBag getProfit(List<Invoice> invoices) {
        MoneyBag profit = new MoneyBag();
        for (Invoice invoice : invoices) {
            profit.add(invoice.getProfit());
        }
        return profit;
    }

    public RecurringInvoice getRecurringInvoice() {
        return recurringInvoice;
    }

    public void setRecurringInvoice(RecurringInvoice recurringInvoice) {
        this.recurringInvoice = recurringInvoice;
    }

}
