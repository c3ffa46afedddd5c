package com.branolio.data;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.ExchangeManager;
import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A façade that represents an invoice project.
 */
public class InvoiceProject {

    static Logger log = LoggerFactory.getLogger(InvoiceProject.class.getName());

    /**
     * Source of the currency and exchange manager, read each time totals are recomputed. Later
     * changes to the invoice's currency or rates do not mark this project dirty, so cached totals
     * stay as computed.
     */
    private Invoice invoice;

    // holds the invoice items that belong to this project
    private Set<Item> items = new HashSet<>();

    private Money serviceItemsSubtotal;
    private Money expenseItemsSubtotal;
    private Money mileageItemsSubtotal;
    private Money productItemsSubtotal;

    private Money total;
    private Money regularTotal;

    // this field holds the project billed time
    private Long billedTime;

    // the constructor flags all totals as dirty, so that the
    // initial calculation is done
    private boolean isTotalDirty = false;
    private boolean isBilledTimeDirty = false;

    private Project project;


    //**************************************************************************
    //
    // Constructors follow
    //
    //**************************************************************************
    public InvoiceProject(Invoice invoice, Project project) {
        super();
        this.invoice = invoice;
        this.project = project;
        this.isTotalDirty = true;
        this.isBilledTimeDirty = true;
    }

    /**
     * @return Returns the description of the project.
     */
    public String getDescription() {
        // project is never null when built through Invoice.getProjects, which skips items without
        // one.
        return project.getDescription();
    }

    /**
     * @return Returns the notes of the project.
     */
    public String getNotes() {
        return project.getNotes();
    }

    /**
     * @return Returns the name of the project.
     */
    public String getName() {
        return project.getName();
    }

    /**
     * @return Returns the number of the project.
     */
    public String getNumber() {
        return project.getNumber();
    }

    /**
     * @return Returns the reference note of the project.
     */
    public String getReference() {
        return project.getReference();
    }

    public Project getProject() {
        return project;
    }

    /**
     * Gets the invoice.
     *
     * @return the invoice
     */
    public Invoice getInvoice() {
        return invoice;
    }

    //**************************************************************************
    //
    // TIME status follow
    //
    //**************************************************************************

    public Long getBilledTime() {

        // dirty checking
        if (isBilledTimeDirty) {
            // Cached until addItem or removeItem runs; changes made inside an item are not picked
            // up.
            updateBilledTime();
            isBilledTimeDirty = false;
        }

        return billedTime;
    }

    public BigDecimal getBilledTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getBilledTime(), getBillableTimeExactPrecisionEnabled());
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

        // With service items of mixed precision settings, the HashSet order decides which one is
        // used. With no service items exact precision is assumed.
        List<Item> invoiceItems = new ArrayList<>(getServiceItems());
        if (!invoiceItems.isEmpty()) {
            return invoiceItems.get(0).getBillableTimeExactPrecisionEnabled();
        }
        return true;    // the default
    }

    /**
     * Billable time is reported as the billed time.
     */
    public BigDecimal getBillableTimeAsDecimal() {
        return getBilledTimeAsDecimal();
    }

    public String getBillableTimeAsHour() {
        return getBilledTimeAsHour();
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

    public Set<Item> getItems() {
        return items;
    }

    public void addItem(Item item) {
        // Only groups the item here. The item's invoice is not changed, and the invoice's item set
        // is not touched.
        items.add(item);
        isTotalDirty = true;
        isBilledTimeDirty = true;
    }

    public void removeItem(Item item) {
        // Removes the item from this view only; the invoice keeps it.
        items.remove(item);
        isTotalDirty = true;
        isBilledTimeDirty = true;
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
        // Totals stay cached until addItem or removeItem runs.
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
     * Returns the project total calculated from its items totals.
     *
     * @return total a Money object
     */
    public Money getTotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return total;
    }

    /**
     * Returns the project regular total calculated from its items regular totals.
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
     * Updates the project billed time (sum of the project items billed time)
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
     * invoice project.
     */
    private void updateTotals() {

        // get the exchange manager from the invoice
        ExchangeManager exchangeManager = invoice.getExchangeManager();

        // initialises the main totals
        this.serviceItemsSubtotal = new Money(invoice.getCurrency());
        this.expenseItemsSubtotal = new Money(invoice.getCurrency());
        this.mileageItemsSubtotal = new Money(invoice.getCurrency());
        this.productItemsSubtotal = new Money(invoice.getCurrency());

        this.total = new Money(invoice.getCurrency());
        this.regularTotal = new Money(invoice.getCurrency());

        // run through this project items adding the value
        try {
            // An exception, including one from a null exchange manager, ends the loop. The
            // totals stay dirty and the failure is passed to the caller.
            for (Item item : getItems()) {

                // Unlike Invoice.updateTotals, the regular total is exchanged only after the
                // category subtotal is updated. If that later exchange fails, this item stays in
                // its subtotal but is missing from total and regularTotal.
                Money itemTotal = exchangeManager.exchange(item.getTotal(), invoice.getCurrency());

                if (item.isServiceItem()) {
                    serviceItemsSubtotal = serviceItemsSubtotal.add(itemTotal);
                } else if (item.isExpenseItem()) {
                    expenseItemsSubtotal = expenseItemsSubtotal.add(itemTotal);
                } else if (item.isMileageItem()) {
                    mileageItemsSubtotal = mileageItemsSubtotal.add(itemTotal);
                } else if (item.isProductItem()) {
                    productItemsSubtotal = productItemsSubtotal.add(itemTotal);
                }

                Money itemRegularTotal = exchangeManager.exchange(item.getRegularTotal(), invoice.getCurrency());
                regularTotal = regularTotal.add(itemRegularTotal);

                // total here matches Invoice.getRegularTotal and regularTotal matches
                // Invoice.getRawTotal. The invoice discount is never applied to project amounts.
                total = total.add(itemTotal);
            }
        } catch (Exception e) {
            // this exception might appear when trying to exchange from currency to
            // another when there is no exchange rate; it is logged and rethrown.
            log.error("Failed to calculate totals for an invoice project", e);
            throw new IllegalStateException("Failed to calculate totals for an invoice project", e);
        }
    }
}
