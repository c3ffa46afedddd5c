package com.branolio.data;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.ExchangeManager;
import com.branolio.common.money.ExchangeRate;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import java.math.BigDecimal;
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

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents an invoice. An invoice contains
 * 1..n items, is associated to a specific currency,
 * and is generated on a specific client.
 */

public class Invoice extends BaseObject {

    static Logger log = LoggerFactory.getLogger(Invoice.class.getName());

    // this holds the invoice date and time, this is an infrastructure
    // field and all dates in this application should have the time set
    // to zero
    private Client client;
    private Date date;
    private String period;

    private Date dueDate;
    // this is the number of days for the invoice due, this
    // is an integer that will be added to an invoice date to
    // get the invoice's due date.
    private Integer dueDays;
    private final static Integer NO_DUE_DAYS = new Integer(0);
    private Date paymentDate;

    private Boolean cancelled;
    private Boolean paid;

    private String number;
    private String notes;
    private String attention = null;
    // optional invoice fields
    private String contractNumber;
    private String reference;

    // "java.util.Currency", which implements
    // the ISO 4217 currency codes
    private Currency currency;

    // reference to the tax group used to calculate taxes
    private TaxGroup taxGroup;

    // collection of exchange rates to be used to exchange
    // different currencies to the invoice currency
    private Set<ExchangeRate> exchangeRates = new HashSet<>();

    // collection of items, holds the invoice items
    private Set<Item> items = new HashSet<>();

    // these fields hold the invoice items sub-total order by type
    private Money serviceItemsSubtotal;
    private Money expenseItemsSubtotal;
    private Money mileageItemsSubtotal;
    private Money productItemsSubtotal;
    // this field holds the sum of the items totals
    private Money regularTotal;
    /**
     * One shared instance is returned by every invoice without its own discount, so it must not be
     * changed through getTotalDiscount().
     */
    private static final MoneyDiscount DEFAULT_TOTAL_DISCOUNT = new MoneyDiscount();
    private MoneyDiscount totalDiscount;
    // this field holds the sum of the items regular totals
    private Money rawTotal;
    // this is the taxes total, applied to the invoice total
    private Money taxesTotal;
    /**
     * Null until computeTaxes first runs. It is rebuilt from scratch on each call, so a tax
     * dropped from the group leaves no entry behind.
     */
    private Map<Tax, Money> taxTotals; // maps tax to its total

    // variable used to define if the invoice total must be updated
    private boolean isTotalDirty = false;
    // variable used to define if the invoice billed time must be updated
    private boolean isBilledTimeDirty = true;
    // holds the invoice total billed time
    private Long billedTime;

    /**
     * Null until setExchangeRates runs. Until then updateTotals and computeTaxes fail on the first
     * item, and the exception is caught and logged there. With no items nothing is exchanged,
     * which lets the constructor compute totals without it.
     */
    private ExchangeManager exchangeManager;

    // collection of payments, holds the possible
    // payments for this invoice
    private Set<Payment> payments = new HashSet<>();

    public Invoice() {
        super();
        // set the default currency
        currency = Money.getDefaultCurrency();
        // Sets every total to a zero amount in the default currency. The item set is empty here,
        // so the missing exchange manager is never used.
        updateTotals();
        updateBilledTime();
    }

    public Invoice(Date date, String number, Currency currency, Integer dueDays) {
        this();
        // Assigned directly, unlike setDate, which passes the date through
        // ObjectUtil.getPureUtilDate first. A null currency is also kept here, although
        // setCurrency ignores null.
        this.date = date;
        this.number = number;
        this.currency = currency;
        this.dueDays = dueDays;
        // The totals computed by this() are in the default currency.
        isTotalDirty = true;
        // Needed because the fields above were assigned without setDate or setDueDays, which would
        // otherwise recompute the due date.
        updateDueDate();
    }

    /**
     * Copies the fields handled by copyFrom under a fresh id and creation time, with notes
     * cleared. Client, items and payments are not among the copied fields, so the copy starts with
     * zero totals.
     */
    public Invoice makeCopy() {
        Invoice invoice = new Invoice();
        invoice.copyFrom(this);
        invoice.setUuid(IdGenerator.createId());
        invoice.setCreated(new Date());
        invoice.setUpdated(null);
        invoice.setNotes("");
        return invoice;
    }

    public void copyFrom(Invoice anInvoice) {
        super.copyFrom(anInvoice);

        setDate(anInvoice.getDate());
        setPeriod(anInvoice.getPeriod());
        setDueDays(anInvoice.getDueDays());
        setPaymentDate(anInvoice.getPaymentDate());
        setCancelled(anInvoice.getCancelled());
        // setPaid runs after setPaymentDate and overwrites it. A paid source gives the copy the
        // current time as payment date, and an unpaid one gives null.
        setPaid(anInvoice.getPaid());
        setNumber(anInvoice.getNumber());
        setNotes(anInvoice.getNotes());
        setAttention(anInvoice.getAttention());
        setContractNumber(anInvoice.getContractNumber());
        setReference(anInvoice.getReference());
        setCurrency(anInvoice.getCurrency());
        setTaxGroup(anInvoice.getTaxGroup());
        // The copy shares the source's exchange rate set, since setExchangeRates stores the set as
        // given.
        setExchangeRates(anInvoice.getExchangeRates());
        setTotalDiscount(anInvoice.getTotalDiscount());
    }

    /**
     * Builds new InvoiceProject objects on every call, one per distinct project, so their cached
     * totals do not carry over between calls. Items without a project are left out, and the list
     * order is not defined.
     */
    public List<InvoiceProject> getProjects() {

        Map<Project, InvoiceProject> invoiceProjectsMap = new HashMap<>();

        // iterate through all invoice items, find the different
        // projects and create the invoice projects objects
        for (Item item : items) {
            Project project = item.getProject();
            if (project != null) {

                InvoiceProject invoiceProject = invoiceProjectsMap.get(project);
                if (invoiceProject == null) {
                    invoiceProject = new InvoiceProject(this, project);
                    invoiceProjectsMap.put(project, invoiceProject);
                }
                invoiceProject.addItem(item);

            }
        }

        return new ArrayList<>(invoiceProjectsMap.values());
    }

    public Set<Item> getRegularItems() {

        Set<Item> regularItems = new HashSet<>();
        for (Item item : items) {
            if (item.isRegularItem())
                regularItems.add(item);
        }

        return regularItems;
    }

    public Set<Item> getServiceItems() {

        Set<Item> serviceItems = new HashSet<>();
        for (Item item : items) {
            if (item.isServiceItem())
                serviceItems.add(item);
        }

        return serviceItems;
    }

    public Set<Item> getExpenseItems() {

        Set<Item> expenseItems = new HashSet<>();
        for (Item item : items) {
            if (item.isExpenseItem())
                expenseItems.add(item);
        }

        return expenseItems;
    }

    public Set<Item> getMileageItems() {

        Set<Item> mileageItems = new HashSet<>();
        for (Item item : items) {
            if (item.isMileageItem())
                mileageItems.add(item);
        }

        return mileageItems;
    }

    public Set<Item> getProductItems() {

        Set<Item> productItems = new HashSet<>();
        for (Item item : items) {
            if (item.isProductItem())
                productItems.add(item);
        }

        return productItems;
    }

    /**
     * A null uuid argument matches nothing and gives null. An item whose own uuid is null makes
     * the call throw NullPointerException.
     */
    public Item getItem(String uuid) {

        for (Item item : items) {
            if ((item.getUuid()).equals(uuid)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the invoice items
     *
     * @return the invoice items
     */
    public Set<Item> getItems() {

        // This is the live set. Adding or removing through it skips the dirty flags and
        // Item.setInvoice, so addItem and removeItem are the ones to use.
        return items;
    }

    /**
     * Keeps the caller's set itself and does not call setInvoice on its items.
     */
    public void setItems(Set<Item> items) {
        this.items = items;
        isBilledTimeDirty = true;
        isTotalDirty = true;
    }

    /**
     * Adds an item to the invoice items list. Also
     * marks the totals and billed time for recalculation.
     *
     * @param item the item being added to the invoice
     * @see com.branolio.data.Item
     */
    public void addItem(Item item) {

        item.setInvoice(this);
        items.add(item);
        isBilledTimeDirty = true;
        isTotalDirty = true;
    }

    /**
     * Removes an item of the invoice items list. Calls
     * the item setInvoice(null) method and marks the totals
     * and billed time for recalculation.
     *
     * @param item the item to be removed from the invoice
     * @see com.branolio.data.Item
     */
    public void removeItem(Item item) {
        // The flags are set even when the item was not in the set.
        items.remove(item);
        item.setInvoice(null);
        isBilledTimeDirty = true;
        isTotalDirty = true;
    }

    /**
     * Returns the invoice exchange manager
     *
     * @return ExchangeManager
     * @see com.branolio.common.money.ExchangeManager
     */
    public ExchangeManager getExchangeManager() {
        return exchangeManager;
    }

    /**
     * Gets the notes of this Invoice.
     *
     * @return the notes
     */
    public String getNotes() {
        if (notes == null) {
            return "";
        }
        return this.notes;
    }

    /**
     * Sets the notes of this invoice.
     *
     * @param notes the new notes
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Gets the period of this invoice.
     *
     * @return the period
     */
    public String getPeriod() {
        if (period == null) {
            return "";
        }
        return this.period;
    }

    /**
     * Sets the period of this invoice.
     *
     * @param period the new period
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Returns the payments made to this invoice
     *
     * @return Set<Payment>
     */
    public Set<Payment> getPayments() {
        return payments;
    }

    /**
     * Set the payments made for this invoice
     */
    public void setPayments(Set<Payment> payments) {
        this.payments = payments;
    }

    public Payment getLatestPayment() {
        // Throws NoSuchElementException when there are no payments, and NullPointerException if a
        // compared payment has no date. For equal dates either payment may be returned.
        return Collections.max(payments, new Comparator<Payment>() {
            @Override
            public int compare(Payment payment, Payment payment1) {
                return payment.getDate().compareTo(payment1.getDate());
            }
        });
    }

    /**
     * Adds a payments to this invoice
     *
     * @param payment the new payment made for this invoice
     */
    public void addPayment(Payment payment) {
        // Payments change no dirty flag; getPaymentsTotal and getBalance recompute on every call.
        payments.add(payment);
        payment.setInvoice(this);
    }

    /**
     * Removes a payment from this invoice
     *
     * @param payment the payment to be removed from this invoice
     */
    public void removePayment(Payment payment) {
        payments.remove(payment);
        payment.setInvoice(null);
    }

    /**
     * Returns the payments total for this invoice
     *
     * @return Money
     */
    public Money getPaymentsTotal() {

        Money total = new Money(getCurrency());
        for (Payment payment : payments) {
            try {
                // Any payment whose add throws is skipped silently, so this can be less than the
                // sum of all payment amounts.
                total = total.add(payment.getAmount());
            } catch (Exception e) {
            }
        }
        return total;
    }

    /**
     * Returns the remaining amount to be paid for this invoice
     *
     * @return Money
     */
    public Money getBalance() {
        // Recomputes totals even when isTotalDirty is false, so the balance reflects current item
        // amounts. A currency mismatch gives a zero balance rather than an error.
        updateTotals();
        try {
            return getGrandTotal().subtract(getPaymentsTotal());
        } catch (MismatchedCurrenciesException e) {
            return new Money(getCurrency());
        }
    }

    /**
     * Sets the invoice due days
     *
     * @param dueDays the invoice due days
     */
    public void setDueDays(Integer dueDays) {
        this.dueDays = dueDays;
        updateDueDate();
    }

    /**
     * Reports 0 for unset due days but leaves the field null, which updateDueDate treats the same
     * way.
     */
    public Integer getDueDays() {
        if (dueDays != null) {
            return dueDays;
        }
        return NO_DUE_DAYS;
    }

    /**
     * Gets the due date of this invoice.
     *
     * @return a Date object
     */
    public Date getDueDate() {
        return dueDate;
    }

    /**
     * Recomputes the due date as the invoice date plus the due days.
     */
    private void updateDueDate() {

        // Without an invoice date the previous due date, possibly null, is kept.
        if (date == null) {
            return;
        }
        int days = 0;
        if (dueDays != null) {
            days = dueDays;
        }
        // Calendar.add carries over month ends. An invoice dated 30 January with 30 due days falls
        // due on 1 March in a non-leap year. Negative days move the date back, and the default
        // time zone is used.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        this.dueDate = c.getTime();
    }

    /**
     * Sets this invoice cancelled state
     *
     * @param cancelled true if the invoice was cancelled, false otherwise
     */
    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Boolean getCancelled() {
        if (cancelled == null) {
            return Boolean.FALSE;
        }
        return cancelled;
    }

    /**
     * Returns true if this invoice was cancelled by the client (normally used
     * when the client regards the work as un-paid)
     *
     * @return true if cancelled, false otherwise
     */
    public Boolean isCancelled() {
        return getCancelled();
    }

    public Boolean getPaid() {
        if (paid == null) {
            return Boolean.FALSE;
        }
        return paid;
    }

    /**
     * Returns true if this invoice has been paid, false otherwise.
     *
     * @return true if this invoice has been paid, false otherwise.
     */
    public Boolean isPaid() {
        return getPaid();
    }

    /**
     * Sets this invoice paid state
     *
     * @param paid the invoice paid state
     */
    public void setPaid(Boolean paid) {
        this.paid = paid;
        if (paid != null && paid) {
            // Each call with true stamps the current time, time of day included, and replaces any
            // earlier payment date. False or null clears it.
            setPaymentDate(new Date());
        } else {
            setPaymentDate(null);
        }
    }

    /**
     * Returns the age of this invoice in days, if the invoice has been paid,
     * the return will be based from the invoice date until the invoice
     * payment date, if the invoice has not yet been paid, the age will be
     * from the invoice date till now.
     */
    public Integer getAgeInDays() {
        // check the period between the execution date and the invoice date
        // when the invoice is not paid, the age will be between the invoice date
        // and now. If the invoice is paid, the age will be between the invoice
        // date and it's payment date
        DateTime base = new DateTime(getDate().getTime()).withTime(0, 0, 0, 0);
        // Both ends are cut to midnight, so only calendar days count. An invoice dated 1 March and
        // checked late on 5 March gives 4, and a future invoice date gives a negative age. A date
        // is required, plus a payment date when paid.
        DateTime execution = new DateTime().withTime(0, 0, 0, 0);
        if (isPaid()) {
            execution = new DateTime(getPaymentDate().getTime()).withTime(0, 0, 0, 0);
        }

        Days days = Days.daysBetween(base, execution);
        return days.getDays();
    }

    /**
     * Returns the date in which the invoice was paid
     *
     * @return paymentDate the invoice payment date
     */
    public Date getPaymentDate() {
        return paymentDate;
    }

    /**
     * Sets this invoice payment date
     *
     * @param paymentDate the date is being paid
     */
    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    /**
     * Returns true if this invoice is overdue
     *
     * @return true if this invoice is overdue, false otherwise
     */
    public boolean isOverdue() {

        // Paid invoices and ones without a due date are never overdue, and the cancelled state is
        // not checked. The due date is compared with the current time, so a due date at midnight
        // counts as passed during the due day itself.
        return !(isPaid() || getDueDate() == null) && getDueDate().before(new Date());
    }

    /**
     * Gets the currency of this invoice.
     *
     * @return the currency of this invoice
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Sets the currency this invoice will use.
     *
     * @param currency the currency to be used
     */
    public void setCurrency(Currency currency) {
        // Null is ignored and the current currency kept. InvoiceProject objects already built keep
        // their cached amounts.
        if (currency != null) {
            this.currency = currency;
            isTotalDirty = true;
        }
    }

    /**
     * Returns the invoice number
     *
     * @return number the invoice number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets this invoice number
     *
     * @param number the invoice number
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the invoice date
     *
     * @return date the invoice date
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets this invoice date
     *
     * @param date the invoice date
     */
    public void setDate(Date date) {
        this.date = ObjectUtil.getPureUtilDate(date);
        updateDueDate();
    }

    /**
     * Returns the invoice client
     *
     * @return client
     */
    public Client getClient() {
        return client;
    }

    /**
     * Sets the invoice client
     *
     * @param client
     */
    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Sets the invoice exchange rates
     *
     * @param exchangeRates
     */
    public void setExchangeRates(Set<ExchangeRate> exchangeRates) {
        // Stores the given set itself, not a copy, and rebuilds the exchange manager from it.
        this.exchangeRates = exchangeRates;
        isTotalDirty = true;
        exchangeManager = ExchangeManager.getInstance(exchangeRates);
    }

    /**
     * Returns the invoice exchange rates
     *
     * @return exchangeRates
     */
    public Set<ExchangeRate> getExchangeRates() {
        return exchangeRates;
    }


    //**************************************************************************
    //
    // TIME status follow
    //
    //**************************************************************************
    public Long getBilledTime() {

        // dirty checking
        if (isBilledTimeDirty) {
            updateBilledTime();
            isBilledTimeDirty = false;
        }

        return billedTime;
    }

    public BigDecimal getBilledTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getBilledTime().longValue(), getBillableTimeExactPrecisionEnabled());
    }

    public String getBilledTimeAsHour() {
        return DurationFormat.formatClock(getBilledTime(), false);
    }

    /**
     * Gets the exact precision state of the time entries that are associated to this item. The precision state
     * is assessed from the first time entry associate to the invoice item.
     *
     * @return the exact precision state
     */
    public boolean getBillableTimeExactPrecisionEnabled() {
        // getServiceItems returns a HashSet, so when service items differ in precision setting,
        // which one comes first is not defined. With no service items exact precision is assumed.
        List<Item> invoiceItems = new ArrayList<>(getServiceItems());
        if (!invoiceItems.isEmpty()) {
            return invoiceItems.get(0).getBillableTimeExactPrecisionEnabled();
        }
        return true;    // the default
    }

    //**************************************************************************
    //
    // TOTALS status follow
    //
    //**************************************************************************

    /**
     * Gets the total value for all service items.
     *
     * @return a Money object
     */
    public Money getServiceItemsSubtotal() {
        // Only setItems, addItem, removeItem, setCurrency and setExchangeRates raise the flag. A
        // change made inside an item is not seen until one of them runs, or until getBalance
        // recomputes directly.
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return serviceItemsSubtotal;
    }

    /**
     * Gets the total value for all expense items.
     *
     * @return a Money object
     */
    public Money getExpenseItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return expenseItemsSubtotal;
    }

    /**
     * Gets the total value for all mileage items.
     *
     * @return a Money object
     */
    public Money getMileageItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return mileageItemsSubtotal;
    }

    /**
     * Gets the total value for all product items.
     *
     * @return a Money object
     */
    public Money getProductItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return productItemsSubtotal;
    }

    /**
     * Returns the invoice total. The global discount, if any, is applied.
     *
     * @return total a Money object
     * @see MoneyDiscount
     */
    public Money getTotal() {
        // Not cached: the discount is applied to the cached regular total on every call.
        return getTotalDiscount().apply(getRegularTotal());
    }

    /**
     * Returns the invoice regular total calculated from its items totals.
     * The global discount is not applied.
     *
     * @return total a Money object
     */
    public Money getRegularTotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return regularTotal;
    }

    /**
     * Returns the invoice raw total calculated from its items regular totals.
     *
     * @return total a Money object
     */
    public Money getRawTotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return rawTotal;
    }

    /**
     * Gets the total discount of this invoice.
     *
     * @return the total discount
     * @see MoneyDiscount
     */
    public MoneyDiscount getTotalDiscount() {
        if (totalDiscount == null) {
            return DEFAULT_TOTAL_DISCOUNT;
        }
        return totalDiscount;
    }

    /**
     * Sets the total discount of this invoice.
     *
     * @param totalDiscount the total discount
     */
    public void setTotalDiscount(MoneyDiscount totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    /**
     * Returns true if a global discount was set for this invoice
     *
     * @return isTotalDiscounted
     */
    public boolean isTotalDiscounted() {
        return getTotalDiscount().isEnabled();
    }

    /**
     * Updates the invoice billed time (sum of the invoice items billed time)
     */
    private void updateBilledTime() {
        long billed = 0;
        for (Item item : getItems()) {
            billed += item.getBilledTime();
        }
        this.billedTime = new Long(billed);
    }

    /**
     * This is an auxiliary method used to update the totals of this
     * invoice.
     */
    private void updateTotals() {

        // initialises the main totals
        this.serviceItemsSubtotal = new Money(currency);
        this.expenseItemsSubtotal = new Money(currency);
        this.mileageItemsSubtotal = new Money(currency);
        this.productItemsSubtotal = new Money(currency);

        // regularTotal sums each item's getTotal() and rawTotal sums each item's
        // getRegularTotal(). Neither has the invoice discount applied; getTotal() adds it on top.
        this.regularTotal = new Money(currency);
        this.rawTotal = new Money(currency);

        // run through this invoice items adding the value
        try {
            // An exception ends the whole loop. Items before the failing one stay summed, later
            // ones are left out, and the totals are kept as they stand. All fields are reset above
            // first, so nothing from an earlier run remains.
            for (Item item : getItems()) {

                // Both amounts are exchanged before any sum changes, so an item whose exchange
                // fails adds to none of the totals.
                Money itemTotal = exchangeManager.exchange(item.getTotal(), currency);
                Money itemRegularTotal = exchangeManager.exchange(item.getRegularTotal(), currency);

                if (item.isServiceItem()) {
                    serviceItemsSubtotal = serviceItemsSubtotal.add(itemTotal);
                } else if (item.isExpenseItem()) {
                    expenseItemsSubtotal = expenseItemsSubtotal.add(itemTotal);
                } else if (item.isMileageItem()) {
                    mileageItemsSubtotal = mileageItemsSubtotal.add(itemTotal);
                } else if (item.isProductItem()) {
                    productItemsSubtotal = productItemsSubtotal.add(itemTotal);
                }

                // Items of no known kind still count here although no subtotal includes them, so
                // the subtotals can add up to less than regularTotal.
                regularTotal = regularTotal.add(itemTotal);
                rawTotal = rawTotal.add(itemRegularTotal);

            }
        } catch (Exception e) {
            // this exception might appear when trying to exchange from currency to
            // another when there is no exchange rate; it is logged, not rethrown.
            log.error("Failed to calculate totals for an invoice", e);
        }

    }

    //**************************************************************************
    //
    // TAXES status follow
    //
    //**************************************************************************

    /**
     * This method sets the tax group of this invoice.
     *
     * @param taxGroup the tax group to set
     */
    public void setTaxGroup(TaxGroup taxGroup) {
        this.taxGroup = taxGroup;
        // Cleared only, since getTaxesTotal recomputes on every call. Item totals do not depend on
        // the tax group, so isTotalDirty is left unchanged.
        this.taxesTotal = null;
    }

    /**
     * Gets the tax group.
     *
     * @return the tax group
     */
    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    /**
     * Compute taxes of this invoice.
     * <p>
     * The computation of taxes is complicated mainly by discounts. We
     * may have a discount on the invoice total, and either positive or
     * negative taxes applied to the same amount. We then need to subtract
     * the total discount of the amount with taxes applied.
     * <p>
     * We first compute taxes for eligible items, then we compute taxes for
     * the invoice.
     * <p>
     * We uses additive and subtractive taxes to calculate the needed values.
     * The totalDiscount, when enabled, is applied before the taxes. When taxes
     * are applied the invoice total is re-calculated (additive taxes are
     * added to the total, subtractive ones are subtracted from it).
     */
    private void computeTaxes() {
        // reset some structures. We need to create the mapping every time
        // because invoice taxes could have a change
        taxTotals = new HashMap<>();
        List<Tax> taxes = getTaxes();
        for (Tax tax : taxes) {
            // Every tax starts at zero, so the lookups below always find an entry, even when no
            // item is taxable.
            taxTotals.put(tax, new Money(new BigDecimal("0.0"), currency));
        }

        // we then apply taxes for all items
        for (Item item : getItems()) {
            if (!item.getTaxExempt()) {
                // for each item, apply taxes
                for (Tax tax : taxes) {
                    // A failed exchange skips only this item's share of this tax; other taxes and
                    // items still count.
                    try {
                        Money taxTotal = exchangeManager.exchange(getTaxTotal(tax, item), currency);
                        Money totalTax = taxTotals.get(tax);
                        totalTax = totalTax.add(taxTotal);
                        taxTotals.put(tax, totalTax);
                    } catch (Exception e) {
                        // this exception might appear when trying to exchange from currency to
                        // another when there is no exchange rate; it is logged, not rethrown.
                        log.warn("Failed to calculate ta total for item", e);
                    }
                }
            }
        }

        // we need to recalculate taxes taking into account the total discount of
        // the invoice
        for (Tax tax : taxes) {
            // taxGroup is non-null here, because the tax list is only non-empty when a group is
            // set.
            TaxRule taxRule = taxGroup.getTaxRule(tax);
            // amount used for the eligibility computation
            Money amount = new Money(new BigDecimal("0.0"), currency);
            try {
                // The invoice discount enters here as a negative amount, total minus regular
                // total. With a regular total of 1000 and a 10% discount the difference is -100.
                // For a rule that takes 20% of its amount, that adds -20 to the items' 200 and
                // leaves 180. The difference covers the whole invoice, tax-exempt items included.
                // If the subtraction throws, amount stays zero and no correction is made.
                amount = taxRule.apply(getTotal().subtract(getRegularTotal()), null);
            } catch (MismatchedCurrenciesException e) {
            }
            try {
                // since we want discounts to be applied first, we need to subtract taxes
                Money taxTotal = taxTotals.get(tax);
                taxTotals.put(tax, taxTotal.add(amount));
            } catch (MismatchedCurrenciesException e) {
            }
        }

        // we then calculate the total taxes for this invoice
        taxesTotal = new Money(currency);
        for (Tax tax : getTaxes()) {
            try {
                
                Money taxTotal = taxTotals.get(tax);
                TaxRule taxRule = taxGroup.getTaxRule(tax);

                // Additive taxes raise the total and subtractive ones lower it: 180 additive and
                // 50 subtractive give 130.
                if (taxRule.isAdditive()) {
                    taxesTotal = taxesTotal.add(taxTotal);
                } else {
                    taxesTotal = taxesTotal.subtract(taxTotal);
                }

            } catch (MismatchedCurrenciesException e) {
            }
        }

        // round as late as possible
        BigDecimal amount = taxesTotal.getAmount();

        // Rounding happens once, on the sum only. The per-tax entries in taxTotals stay unrounded
        // and may not add up exactly to this figure. Half-even rounding turns 130.125 into 130.12
        // and 130.135 into 130.14.
        amount = amount.setScale(2, BigDecimal.ROUND_HALF_EVEN);

        taxesTotal = new Money(amount, currency);

    }

    /**
     * Convenience method to get the tax with a given name from the tax group.
     *
     * @param taxName the name of the tax
     * @return the corresponding tax object
     */
    public Tax getTax(String taxName) {
        // Needs a tax group; with none this throws NullPointerException.
        return taxGroup.getTaxRule(taxName).getTax();
    }

    /**
     * Returns the invoice tax rate by tax
     *
     * @param tax
     * @return tax rate
     * @see com.branolio.data.Tax
     * @see com.branolio.data.TaxRate
     */
    public TaxRate getTaxRate(Tax tax, Item item) {
        return tax.getTaxRate(item.getCatalogItem());
    }

    /**
     * Returns the invoice taxes
     *
     * @return taxes
     * @see com.branolio.data.Tax
     */
    public List<Tax> getTaxes() {

        if (taxGroup != null) {
            return taxGroup.getTaxes();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * This method returns the total that should be taxed for this invoice.
     * When compute taxes we use the regular total, i.e. with no global
     * discount applied
     *
     * @param item the invoice item for the tax
     * @return tax the total taxes for the item applied to the tax
     * @see com.branolio.data.Tax
     * @see com.branolio.data.Item
     */
    public Money getTaxTotal(Tax tax, Item item) {

        // The zero amount is in the item's currency because callers exchange the result
        // themselves. The item's own total is taxed, without the invoice discount.
        if (item.getTaxExempt()) {
            return new Money(item.getTotal().getCurrency());
        }

        TaxRule taxRule = taxGroup.getTaxRule(tax);
        return taxRule.apply(item.getTotal(), item.getCatalogItem());

    }

    /**
     * This method returns the total taxes for this invoice and this tax.
     *
     * @param tax the tax whose total is to be calculated
     * @return tax the total taxes for this invoice and this tax
     * @see com.branolio.data.Tax
     */
    public Money getTaxTotal(Tax tax) {
        // Recomputes all taxes on each call. A tax outside the group gives null.
        computeTaxes();
        return taxTotals.get(tax);
    }

    /**
     * Returns the invoice total taxes.
     *
     * @return totalTaxes the invoice total taxes.
     */
    public Money getTaxesTotal() {

        // Not cached: every call recomputes all taxes and reads the totals again.
        computeTaxes();
        return taxesTotal;
    }

    /**
     * Returns the invoice grand total.
     *
     * @return grandTotal a Money object
     * @see com.branolio.common.money.Money
     */
    public Money getGrandTotal() {

        try {
            // Gives null, not a zero amount, when the currencies do not match, so callers must
            // check for null.
            return getTotal().add(getTaxesTotal());
        } catch (MismatchedCurrenciesException e) {
            return null;
        }
    }

    /**
     * Calculates the invoice profit through its items.
     * There is a small conflict of terms: this object totals and
     * the item profit.
     *
     * @return profit
     */
    public MoneyBag getProfit() {

        // Expense costs are added in their own currencies, without the exchange used for the
        // totals. The discounted total includes the expense items' billed amounts, so an expense
        // billed at its cost of 150 nets to zero: +150 in the total, -150 here.
        MoneyBag expenseItemsProfitTotal = new MoneyBag();

        // the expense amounts of the expense items are subtracted from the total
        for (Item item : getExpenseItems()) {
            expenseItemsProfitTotal.add(item.getExpense().getAmount());
        }

        MoneyBag profit = new MoneyBag();
        profit.add(getTotal());
        profit.subtract(expenseItemsProfitTotal);

        return profit;
    }

    /**
     * @return Returns the invoice contact.
     */
    public String getAttention() {
        return attention;
    }

    /**
     * @param contact The invoice contact to set.
     */
    public void setAttention(String contact) {
        this.attention = contact;
    }

    /**
     * @return Returns the invoice reference.
     */
    public String getReference() {
        if (reference == null) {
            return "";
        }
        return reference;
    }

    /**
     * @param reference The invoice reference to set.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * @return Returns the client PO number.
     */
    public String getContractNumber() {
        if (contractNumber == null) {
            return "";
        }
        return contractNumber;
    }

    /**
     * @param contractNumber The client PO number.
     */
    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    @Override
    public String toString() {
        // Null when no number has been set.
        return getNumber();
    }

}
