/*
 * A read-only facade over one Invoice; Models places it in invoice and payment data models under
 * the key "invoice". Most methods forward directly to the invoice, and several are aliases: billed
 * time and rounded elapsed time both return billable time, non-project items return regular items,
 * and taxTotal(Tax) equals getTaxTotal. The time-entry helpers are meant to be chained.
 * getTimeEntries collects every item's entries; the groupDatesBy methods and groupPeople split
 * them into distinct periods or people; filterByDate and filterByPerson narrow the list; the
 * calculate methods sum it through TimeEntry's static helpers.
 */
package com.branolio.template;

import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.WeekCalendar;
import com.branolio.common.money.ExchangeManager;
import com.branolio.common.money.ExchangeRate;
import com.branolio.common.money.Money;
import com.branolio.data.DateRange;
import com.branolio.data.Invoice;
import com.branolio.data.InvoiceProject;
import com.branolio.data.Item;
import com.branolio.data.MoneyDiscount;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.Tax;
import com.branolio.data.TimeEntry;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InvoiceWrapper {

	private Invoice invoice;

	public InvoiceWrapper(Invoice invoice) {
		this.invoice = invoice;
	}

	public Invoice getInvoice() {
		return invoice;
	}

	public Currency getCurrency() {
		return invoice.getCurrency();
	}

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
        // Returns a new list, so changes a template makes to it do not reach the invoice's own
        // payment collection. The order follows that collection's iteration order.
        return new ArrayList<Payment>(invoice.getPayments());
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
		// Converts the day count to text. A null due-days value throws NullPointerException here.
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
		// Aliases billable time, so billed and billable values are always equal.
		return getBillableTimeAsHour();
	}

	public BigDecimal getBilledTimeAsDecimal() {
		return getBillableTimeAsDecimal();
	}

	public String getBillableTimeAsHour() {
		return invoice.getBillableTimeAsHour();
	}

	public BigDecimal getBillableTimeAsDecimal() {
		return invoice.getBillableTimeAsDecimal();
	}

	public Set<Item> getItems() {
		return invoice.getItems();
	}

	public Set<Item> getNonProjectItems() {
		// Same set as getRegularItems.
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
	
	public Money getRegularItemsSubtotal() {
		return invoice.getRegularItemsSubtotal();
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
		// True when the invoice has at least one tax. The business taxLiable flag and the client
		// taxExempt flag are not consulted.
		return !invoice.getTaxes().isEmpty();
	}

	public List<Tax> getTaxes() {
		return invoice.getTaxes();
	}

	public Money taxTotal(Tax tax, Item item) {
		// Per-item figure computed by the item itself; the invoice is not involved.
		return item.calculateTaxTotal(tax);
	}
	
	public Money taxTotal(Tax tax) {
		return invoice.getTaxTotal(tax);
	}
	
	public Money getTaxTotal(Tax tax) {
		return invoice.getTaxTotal(tax);
	}
	
	public Money getTaxesTotal() {
		return invoice.getTaxesTotal();
	}
	
	public Money getGrandTotal() {
		return invoice.getGrandTotal();
	}
	
	public List<TimeEntry> getTimeEntries() {
		// Flattens entries item by item, in item iteration order. An invoice with no items gives
		// an empty list.
		List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
		for (Item item : getItems())
			timeEntries.addAll(item.getTimeEntries());
		return timeEntries;
	}
	
	public Set<LocalDate> groupDatesByDate(List<TimeEntry> timeEntries) {
		// Entries on the same day collapse into one LocalDate. Because a HashSet is used,
		// iteration order is unspecified, so a template needing chronological order must sort the
		// result.
		Set<LocalDate> days = new HashSet<LocalDate>();
		for (TimeEntry te : timeEntries)
			days.add(DateRanges.toLocalDate(te.getDate()));
		return days;
	}
	
	public Set<WeekCalendar> groupDatesByWeek(List<TimeEntry> timeEntries) {
		Set<WeekCalendar> weeks = new HashSet<WeekCalendar>();
		// Keeps one element per distinct WeekCalendar as its equals decides. Like the other
		// groupings, iteration order is unspecified.
		for (TimeEntry te : timeEntries)
			weeks.add(WeekCalendar.of(DateRanges.toLocalDate(te.getDate())));
		return weeks;
	}
	
	public Set<YearMonth> groupDatesByMonth(List<TimeEntry> timeEntries) {
		Set<YearMonth> months = new HashSet<YearMonth>();
		for (TimeEntry te : timeEntries)
			months.add(YearMonth.from(DateRanges.toLocalDate(te.getDate())));
		return months;
	}
	
	public Set<Year> groupDatesByYear(List<TimeEntry> timeEntries) {
		Set<Year> years = new HashSet<Year>();
		for (TimeEntry te : timeEntries)
			years.add(Year.of(DateRanges.toLocalDate(te.getDate()).getYear()));
		return years;
	}
	
	public List<TimeEntry> filterByDate(List<TimeEntry> timeEntries, Temporal temporal) {
		List<TimeEntry> filtered = new ArrayList<TimeEntry>();
		// The range is whatever createDateRange derives from the temporal. LocalDate, YearMonth
		// and Year values returned by the groupDatesBy methods can be passed here directly. Input
		// order is kept.
		DateRange range = DateRange.createDateRange(temporal);
		for (TimeEntry te : timeEntries)
			if (range.contains(te.getDate()))
				filtered.add(te);
		return filtered;
	}

	public List<Person> groupPeople(List<TimeEntry> timeEntries) {
		Set<Person> people = new HashSet<Person>();
		// Creators collapse by equals, and the result order is unspecified. filterByPerson calls
		// equals on each entry's creator, so an entry with a null creator throws there.
		for (TimeEntry te : timeEntries)
			people.add(te.getCreator());
		return new ArrayList<Person>(people);
	}

	public List<TimeEntry> filterByPerson(List<TimeEntry> timeEntries, Person person) {
		List<TimeEntry> filtered = new ArrayList<TimeEntry>();
		for (TimeEntry te : timeEntries)
			if (te.getCreator().equals(person))
				filtered.add(te);
		return filtered;
	}
	
	public String calculateElapsedTimeAsHour(List<TimeEntry> timeEntries) {
        return TimeEntry.getElapsedTimeAsHour(timeEntries);
	}

	public BigDecimal calculateElapsedTimeAsDecimal(List<TimeEntry> timeEntries) {
        return TimeEntry.getElapsedTimeAsDecimal(timeEntries);
	}
	
	public String calculateBillableTimeAsHour(List<TimeEntry> timeEntries) {
		return TimeEntry.getBillableTimeAsHour(timeEntries);
	}

	public BigDecimal calculateBillableTimeAsDecimal(List<TimeEntry> timeEntries) {
		return TimeEntry.getBillableTimeAsDecimal(timeEntries);
	}
	
	public BigDecimal calculateRoundedElapsedTimeAsDecimal(List<TimeEntry> timeEntries) {
        // Rounded elapsed time is delegated to the billable-time calculation.
        return calculateBillableTimeAsDecimal(timeEntries);
	}
	
	public String calculateRoundedElapsedTimeAsHour(List<TimeEntry> timeEntries) {
        return calculateBillableTimeAsHour(timeEntries);
	}
	
}
