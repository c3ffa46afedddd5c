package com.branolio.data;

import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.ExchangeManager;
import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the total fee profit for a Project inside an Invoice. The invoice
 * project has a collection of items which represent the activities done in this
 * Project.
 * 
 */
public class InvoiceProject {
    static Logger log = LoggerFactory.getLogger(InvoiceProject.class.getName());
    
    private Invoice invoice;
    
    /**
     * Invoice items representing things done for this Project.
     */
    private Set<Item> items = new HashSet<Item>();
    
    /**
     * Item subtotal values for this invoice project.
     */
    private Money serviceItemsSubtotal;
    private Money expenseItemsSubtotal;
    private Money mileageItemsSubtotal;
    private Money productItemsSubtotal;
    
    /**
     * Calculated total.
     */
    private Money total;
    
    /**
     * Calculated regular item total.
     */
    private Money regularTotal;
    
    /**
     * Billable time (in minutes) of this Invoice item.
     */
    private int billableTime;
    
    /**
     * Dirty flag for the total value.
     */
    private boolean isTotalDirty = false;
    
    /**
     * Dirty flag for the billable time value.
     */
    private boolean isBillableTimeDirty = false;
    
    /**
     * Reference to the Project being billed.
     */
    private Project project;
    
    public InvoiceProject(Invoice invoice, Project project) {
            this.invoice = invoice;
            this.project = project;
            // Both flags start dirty, so the first read of any total or of the billable time
            // computes it.
            isTotalDirty = true;
            isBillableTimeDirty = true;
    }
    
    public String getDescription() {
            return project.getDescription();
    }

    public String getNotes() {
            return project.getNotes();
    }

    public String getLocation() {
            return project.getLocation();
    }

    public String getName() {
            return project.getName();
    }

    public String getNumber() {
            return project.getNumber();
    }

    public String getReference() {
            return project.getReference();
    }

    public Date getStartDate() {
            return project.getStartDate();
    }

    public Date getDueDate() {
            return project.getDueDate();
    }

    public Date getFinishedDate() {
            return project.getFinishedDate();
    }

    public Project getProject() {
            return project;
    }

    public Invoice getInvoice() {
            return invoice;
    }

    /**
     * Minutes billed in this Invoice.
     * @return minutes
     */
    public int getBillableTime() {
            if(isBillableTimeDirty) {
                    updateBillableTime();
                    isBillableTimeDirty = false;
            }
            return billableTime;
    }

    public boolean getBillableTimeExactPrecisionEnabled() {
            // there is no way to specify if we have floating point precision
            // or not in a InvoiceProject, so we look for the first service item
            // and use that, assuming that they all have the same precision setting
            List<Item> itemList = new ArrayList<Item>(getServiceItems());
            if (itemList.isEmpty() == false) {
                // The items are in a HashSet, so which service item counts as first is not fixed.
                // This only gives a consistent answer when all service items share the same
                // setting.
                return itemList.get(0).getBillableTimeExactPrecisionEnabled();
            } else { // default
                // With no service items, exact precision is the result.
                return true;
            }
    }

    /**
     * Same value as getBillableTimeAsDecimal. Only the name differs.
     */
    public BigDecimal getBilledTimeAsDecimal() {
            return getBillableTimeAsDecimal();
    }

    public String getBilledTimeAsHour() {
            return getBillableTimeAsHour();
    }

    /**
     * The hours billed in this Invoice.
     * @return hours in decimal format
     */
    public BigDecimal getBillableTimeAsDecimal() {
            return TimeEntry.getTimeAsDecimal(getBillableTime(),
                            getBillableTimeExactPrecisionEnabled());
    }

    /**
     * The hours billed in this Invoice.
     * @return hours in hour format
     */
    public String getBillableTimeAsHour() {
	return TimeFormats.formatClockDefault(getBillableTime());
    }
    
    /**
     * Get the collection of invoice items for this invoice project
     * that are of kind 'Service'
     */
    public Set<Item> getServiceItems() {
        // This builds a new set, so changing it does not change the items of this invoice project.
        Set<Item> singleKindItems = new HashSet<Item>();
        for (Item item : items) {
            if (item.isServiceItem()) {
                singleKindItems.add(item);
            }
        }
        return singleKindItems;
    }

    /**
     * Get the collection of invoice items for this invoice project
     * that are of kind 'Expense'
     */
    public Set<Item> getExpenseItems() {
        Set<Item> singleKindItems = new HashSet<Item>();
        for (Item item : items) {
            if (item.isExpenseItem()) {
                singleKindItems.add(item);
            }
        }
        return singleKindItems;
    }

    /**
     * Get the collection of invoice items for this invoice project
     * that are of kind 'Mileage'
     */
    public Set<Item> getMileageItems() {
        Set<Item> singleKindItems = new HashSet<Item>();
        for (Item item : items) {
            if (item.isMileageItem()) {
                singleKindItems.add(item);
            }
        }
        return singleKindItems;
    }

    /**
     * Get the collection of invoice items for this invoice project
     * that are of kind 'Product'
     */
    public Set<Item> getProductItems() {
        Set<Item> singleKindItems = new HashSet<Item>();
        for (Item item : items) {
            if (item.isProductItem()) {
                singleKindItems.add(item);
            }
        }
        return singleKindItems;
    }
    
    /**
     * Collection of invoice items that are done relative to this invoice
     * item's Project.
     */
    public Set<Item> getItems() {
            // This returns the live set. Adding or removing through it directly does not set the
            // dirty flags, so cached totals and billable time stay as they were.
            return this.items;
    }

    public void addItem(Item item) {
            // Only the constructor, addItem and removeItem mark the cached values dirty. A change
            // made inside an Item after it was added is not picked up.
            items.add(item);
            isTotalDirty = true;
            isBillableTimeDirty = true;
    }
    
    public void removeItem(Item item) {
            items.remove(item);
            isTotalDirty = true;
            isBillableTimeDirty = true;
    }

    /**
     * Get the subtotal of service items to be billed in this invoice.
     *
     * @return The calculated value of service items related to this invoice item.
     */
    public Money getServiceItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return serviceItemsSubtotal;
    }

    /**
     * Get the subtotal of expense items to be billed in this invoice.
     *
     * @return The calculated value of expense items related to this invoice item.
     */
    public Money getExpenseItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return expenseItemsSubtotal;
    }

    /**
     * Get the subtotal of mileage items to be billed in this invoice.
     *
     * @return The calculated value of mileage items related to this invoice item.
     */
    public Money getMileageItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return mileageItemsSubtotal;
    }

    /**
     * Get the subtotal of product items to be billed in this invoice.
     *
     * @return The calculated value of product items related to this invoice item.
     */
    public Money getProductItemsSubtotal() {
        if (isTotalDirty) {
            updateTotals();
            isTotalDirty = false;
        }
        return productItemsSubtotal;
    }

    /**
     * Current total for this invoice.
     * 
     * @return The calculated value of all items related to this project invoice item.
     */
    public Money getTotal() {
            if(isTotalDirty) {
                    updateTotals();
                    isTotalDirty = false;
            }
            return total;
    }
    
    public Money getRegularTotal() {
            if(isTotalDirty) {
                    updateTotals();
                    isTotalDirty = false;
            }
            return regularTotal;
    }


    /**
     * Update the billable time field of this Invoice project.
     */
    private void updateBillableTime() {
	int time = 0;
	for (Item item : items) {
	    // This sums the billable minutes of every item, not only service items. An empty project
	    // gives 0.
	    time += item.getBillableTime();
	}
	billableTime = time;
    }

    /**
     * Update the total fee.
     */
    private void updateTotals() {
        // Every sum starts again at zero in the invoice currency, so each recompute replaces the
        // old values rather than adding to them.
        ExchangeManager em = invoice.getExchangeManager();
        serviceItemsSubtotal = Money.valueOf(invoice.getCurrency());
        expenseItemsSubtotal = Money.valueOf(invoice.getCurrency());
        mileageItemsSubtotal = Money.valueOf(invoice.getCurrency());
        productItemsSubtotal = Money.valueOf(invoice.getCurrency());
        total = Money.valueOf(invoice.getCurrency());
        regularTotal = Money.valueOf(invoice.getCurrency());
        // If any exchange or item call throws, the error is logged and thrown on. The caller then
        // leaves isTotalDirty set, so the next read computes the sums again.
        try {
            for (Item item : items) {
                Money convertedAmount;

                convertedAmount = em.exchange(item.getTotal(), invoice.getCurrency());
                // This else-if chain means an item that reports more than one kind is counted only
                // in the first matching subtotal.
                if (item.isServiceItem()) {
                    serviceItemsSubtotal = serviceItemsSubtotal.add(convertedAmount);
                } else if (item.isExpenseItem()) {
                    expenseItemsSubtotal = expenseItemsSubtotal.add(convertedAmount);
                } else if (item.isMileageItem()) {
                    mileageItemsSubtotal = mileageItemsSubtotal.add(convertedAmount);
                } else if (item.isProductItem()) {
                    productItemsSubtotal = productItemsSubtotal.add(convertedAmount);
                }
                // The regular total is converted item by item, in the same way as the total, and
                // is summed over all items whatever their kind.
                Money convertedRegularAmount = em.exchange(item.getRegularTotal(), invoice.getCurrency());
                regularTotal = regularTotal.add(convertedRegularAmount);
                // The total takes every item, even one that matches none of the four kinds and so
                // lands in no subtotal. With a service item at 100 and an expense item at 20, the
                // total is 120.
                total = total.add(convertedAmount);
            }
        } catch (Exception e) {
            log.error("Failed to calculate totals for an invoice project", e);
            throw new IllegalStateException("Failed to calculate totals for an invoice project", e);
        }
    }
}
