/*
 * Presents an Invoice to templates: most getters pass straight through to the invoice, and a few
 * compute values from it. A template can collect the time entries of all items, reduce them to
 * distinct days, filter them by an interval, and sum raw or rounded elapsed time as clock text or
 * decimal hours. Several getters are aliases that return the same value under a second name. The
 * only state is the wrapped invoice, read fresh on each call.
 */
package com.branolio.template;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.ExchangeManager;
import com.branolio.common.money.ExchangeRate;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.data.Invoice;
import com.branolio.data.InvoiceProject;
import com.branolio.data.Item;
import com.branolio.data.MoneyDiscount;
import com.branolio.data.Payment;
import com.branolio.data.Tax;
import com.branolio.data.TimeEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public class InvoiceWrapper {

    /**
     * The single invoice every method reads from; nothing is cached, so results reflect the
     * invoice at the time of each call.
     */
    private Invoice invoice;

    public InvoiceWrapper(final Invoice invoice) {
        this.invoice = invoice;
    }

    // =============================================================================================
    // INVOICE
    // =============================================================================================

    public String getNotes() {
        return invoice.getNotes();
    }

    public String getPeriod() {
        return invoice.getPeriod();
    }

    public Money getBalance() {
        return invoice.getBalance();
    }

    public Money getPaymentsTotal() {
        return invoice.getPaymentsTotal();
    }

    public List<Payment> getPayments() {
        // Returns a new list, so a template that adds or removes entries leaves the collection
        // returned by the invoice unchanged.
        return new ArrayList<>(invoice.getPayments());
    }

    public Integer getAgeInDays() {
        return invoice.getAgeInDays();
    }

    public Date getPaymentDate() {
        return invoice.getPaymentDate();
    }

    public boolean isPaid() {
        return invoice.isPaid();
    }

    public String getNumber() {
        return invoice.getNumber();
    }

    public String getReference() {
        return invoice.getReference();
    }

    public Date getDate() {
        return invoice.getDate();
    }

    public Date getDueDate() {
        return invoice.getDueDate();
    }

    public boolean isOverdue() {
        return invoice.isOverdue();
    }

    public String getDueDays() {
        return invoice.getDueDays().toString();
    }

    public List<InvoiceProject> getProjects() {
        return invoice.getProjects();
    }

    public ExchangeManager getExchangeManager() {
        return invoice.getExchangeManager();
    }

    public Set<ExchangeRate> getExchangeRates() {
        return invoice.getExchangeRates();
    }

    public String getBilledTimeAsHour() {
        return invoice.getBilledTimeAsHour();
    }

    public BigDecimal getBilledTimeAsDecimal() {
        return invoice.getBilledTimeAsDecimal();
    }

    /**
     * Same as {@link #getBilledTimeAsHour()}.
     */
    public String getBillableTimeAsHour() {
        return getBilledTimeAsHour();
    }

    /**
     * Same as {@link #getBilledTimeAsDecimal()}.
     */
    public BigDecimal getBillableTimeAsDecimal() {
        return getBilledTimeAsDecimal();
    }

    public Set<Item> getItems() {
        return invoice.getItems();
    }

    /**
     * Same as {@link #getRegularItems()}.
     */
    public Set<Item> getNonProjectItems() {
        return invoice.getRegularItems();
    }

    public Set<Item> getRegularItems() {
        return invoice.getRegularItems();
    }

    public Set<Item> getServiceItems() {
        return invoice.getServiceItems();
    }

    public Set<Item> getExpenseItems() {
        return invoice.getExpenseItems();
    }

    public Set<Item> getMileageItems() {
        return invoice.getMileageItems();
    }

    public Set<Item> getProductItems() {
        return invoice.getProductItems();
    }

    public Money getServiceItemsSubtotal() {
        return invoice.getServiceItemsSubtotal();
    }

    public Money getExpenseItemsSubtotal() {
        return invoice.getExpenseItemsSubtotal();
    }

    public Money getMileageItemsSubtotal() {
        return invoice.getMileageItemsSubtotal();
    }

    public Money getProductItemsSubtotal() {
        return invoice.getProductItemsSubtotal();
    }

    public Money getTotal() {
        return invoice.getTotal();
    }

    public Money getRegularTotal() {
        return invoice.getRegularTotal();
    }

    public Money getRawTotal() {
        return invoice.getRawTotal();
    }

    public MoneyDiscount getTotalDiscount() {
        return invoice.getTotalDiscount();
    }

    public boolean isTotalDiscounted() {
        return invoice.isTotalDiscounted();
    }

    public boolean isTaxable() {
        // True when the invoice has at least one tax; an empty tax list gives false.
        return !invoice.getTaxes().isEmpty();
    }

    public List<Tax> getTaxes() {
        return invoice.getTaxes();
    }

    public Money taxTotal(final Tax tax, final Item item) {
        return invoice.getTaxTotal(tax, item);
    }

    public Money taxTotal(final Tax tax) {
        return invoice.getTaxTotal(tax);
    }

    /**
     * Adds up every invoice tax's amount for one item, starting from a new Money in the item's
     * currency. For example, if taxTotal yields 5 and 10 for two taxes, the result is 15.
     */
    public Money getTaxesTotal(final Item item) {
        Money taxesTotal = new Money(item.getTotal().getCurrency());
        for (final Tax tax : getTaxes()) {
            try {
                // A tax amount that raises MismatchedCurrenciesException is skipped, so the result
                // covers only the taxes that could be added.
                taxesTotal = taxesTotal.add(taxTotal(tax, item));
            } catch (MismatchedCurrenciesException e) {
                // totals will be incorrect
            }
        }
        return taxesTotal;
    }

    public Money getTaxesTotal() {
        return invoice.getTaxesTotal();
    }

    public Money getGrandTotal() {
        return invoice.getGrandTotal();
    }

    /**
     * Flattens the entries of every item in iteration order without removing duplicates; items
     * without entries add nothing, and an invoice without items gives an empty list.
     */
    public List<TimeEntry> getTimeEntries() {
        final List<TimeEntry> timeEntries = new ArrayList<>();
        for (final Item item : getItems()) {
            timeEntries.addAll(item.getTimeEntries());
        }
        return timeEntries;
    }

    /**
     * Reduces entries to distinct calendar days: entries at 09:00 and 17:00 on the same day give
     * one LocalDate, and because the result is a HashSet its order is unspecified.
     */
    public Set<LocalDate> groupDatesByDate(final List<TimeEntry> timeEntries) {
        final Set<LocalDate> dates = new HashSet<>();
        for (final TimeEntry timeEntry : timeEntries) {
            dates.add(new LocalDate(timeEntry.getDate()));
        }
        return dates;
    }

    /**
     * Joda Interval.contains includes the start instant and excludes the end, so an entry dated
     * exactly at the interval's end is left out.
     */
    public List<TimeEntry> filterByDate(final List<TimeEntry> timeEntries, final Interval interval) {
        final List<TimeEntry> filtered = new ArrayList<>();
        for (final TimeEntry timeEntry : timeEntries) {
            if (interval.contains(new DateTime(timeEntry.getDate()))) {
                filtered.add(timeEntry);
            }
        }
        return filtered;
    }

    /**
     * Sums the raw elapsed times first and formats the total once with DurationFormat.formatClock;
     * an empty list formats a sum of zero.
     */
    public String calculateElapsedTimeAsHour(final List<TimeEntry> timeEntries) {
        long sum = 0;
        for (final TimeEntry timeEntry : timeEntries) {
            sum += timeEntry.getElapsedTime();
        }
        return DurationFormat.formatClock(sum, false);
    }

    /**
     * Same raw sum as the clock version, converted to decimal hours through
     * TimeEntry.getTimeAsDecimal.
     */
    public BigDecimal calculateElapsedTimeAsDecimal(final List<TimeEntry> timeEntries) {
        long sum = 0;
        for (final TimeEntry timeEntry : timeEntries) {
            sum += timeEntry.getElapsedTime();
        }
        return TimeEntry.getTimeAsDecimal(sum, false);
    }

    /**
     * Sums each entry's already-rounded elapsed time, so the total can differ from the raw sum,
     * and from rounding that sum once.
     */
    public String calculateRoundedElapsedTimeAsHour(final List<TimeEntry> timeEntries) {
        long sum = 0;
        for (final TimeEntry timeEntry : timeEntries) {
            sum += timeEntry.getRoundedElapsedTime();
        }
        return DurationFormat.formatClock(sum, false);
    }

    /**
     * Decimal counterpart of the rounded clock total, built from the same per-entry rounded
     * values.
     */
    public BigDecimal calculateRoundedElapsedTimeAsDecimal(final List<TimeEntry> timeEntries) {
        long sum = 0;
        for (final TimeEntry timeEntry : timeEntries) {
            sum += timeEntry.getRoundedElapsedTime();
        }
        return TimeEntry.getTimeAsDecimal(sum, false);
    }
}
