/*
 * Selects invoices once at construction and then offers helpers that slice, group and sum any
 * invoice list handed to them. The constructor keeps invoices that pass the filter, are dated
 * inside the date range, and are either unpaid or paid inside the paid-date range. The grouping
 * methods return Year or YearMonth keys. These are Temporals, so each key can be passed back into
 * filterByDate or filterByPaidDate to build per-period breakdowns. The calculate methods then
 * total those subsets into MoneyBags. Apart from the stored list and the two ranges, the helpers
 * keep no state.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SalesReport {

	private List<Invoice> invoices;
	private DateRange dateRange;
	private DateRange paidDateRange;

	/**
	 * All invoices in the given interval are included; this includes both paid and
	 * unpaid invoices.
	 */
	public SalesReport(
			Business business,
			Client client,
			DateRange dateRange,
			DateRange paidDateRange,
			Filter2 c) {

		this.dateRange = dateRange;
		this.paidDateRange = paidDateRange;
		invoices = new ArrayList<Invoice>();

		// When client is non-null, only that client's invoices are scanned and business is never
		// read; otherwise every client of business is walked.
		if (client != null) {
			for (Invoice i : client.getInvoices()) {
				// The tests run in order: filter, invoice date, payment state. Because && binds
				// tighter than ||, an unpaid invoice passes the last test whatever the paid range
				// is, while a paid one needs its payment date inside paidDateRange.
				if (c.matches(i))
					if (dateRange.contains(i.getDate(), false))
						if (i.isPaid() && paidDateRange.contains(i.getPaymentDate(), false) || !i.isPaid())
							invoices.add(i);
			}
		} else {
			for (Client cli : business.getClients()) {
				for (Invoice i : cli.getInvoices()) {
					// Applies the same three tests as the single-client branch, to each client's
					// invoices.
					if (c.matches(i))
						if (dateRange.contains(i.getDate(), false))
							if (i.isPaid() && paidDateRange.contains(i.getPaymentDate(), false) || !i.isPaid())
								invoices.add(i);
				}
			}
		}
	}

	public Date getDateIntervalStart() {
		return dateRange.getStartDate();
	}

	public Date getDateIntervalEnd() {
		return dateRange.getStopDate();
	}

	public Date getPaidDateIntervalStart() {
		return paidDateRange.getStartDate();
	}

	public Date getPaidDateIntervalEnd() {
		return paidDateRange.getStopDate();
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it alter what later calls see.
	 */
	public List<Invoice> getInvoices() {
		return invoices;
	}

	public List<Invoice> getPaidInvoices() {
		// The local list shadows the field; this.invoices is the source being scanned.
		List<Invoice> invoices = new ArrayList<Invoice>();
		for (Invoice invoice : this.invoices) {
			if (invoice.isPaid())
				invoices.add(invoice);
		}
		return invoices;
	}

	public List<Invoice> filterByDate(
			List<Invoice> invoices,
			Temporal temporal) {
		List<Invoice> result = new ArrayList<Invoice>();
		// The range is built from the temporal, e.g. a YearMonth key from groupDatesByMonth
		// selects the invoices dated in that month.
		DateRange range = DateRange.createDateRange(temporal);
		for (Invoice i : invoices)
			if (range.contains(i.getDate(), false))
				result.add(i);
		return result;
	}

	public List<Invoice> filterByPaidDate(
			List<Invoice> invoices,
			Temporal temporal) {
		List<Invoice> result = new ArrayList<Invoice>();
		DateRange range = DateRange.createDateRange(temporal);
		// Unpaid invoices are rejected before their payment date is read.
		for (Invoice i : invoices)
			if (i.isPaid() && range.contains(i.getPaymentDate(), false))
				result.add(i);
		return result;
	}

	public List<Invoice> filterByClient(
			List<Invoice> invoices,
			Client client) {
		List<Invoice> result = new ArrayList<Invoice>();
		for (Invoice i : invoices)
			if (i.getClient().equals(client))
				result.add(i);
		return result;
	}

	public Set<Tax> groupTaxes(List<Invoice> invoices) {
		Set<Tax> result = new HashSet<Tax>();
		for (Invoice i : invoices)
			result.addAll(i.getTaxes());
		return result;
	}

	public List<Client> groupClients(List<Invoice> invoices) {
		// A set removes duplicate clients by equals and hashCode; the returned list has no defined
		// order.
		Set<Client> result = new HashSet<Client>();
		for (Invoice i : invoices)
			result.add(i.getClient());
		return new ArrayList<Client>(result);
	}

	public Set<YearMonth> groupDatesByMonth(List<Invoice> invoices) {
		Set<YearMonth> result = new HashSet<YearMonth>();
		for (Invoice i : invoices) {
			// The invoice date goes through DateRanges.toAdjustedDate before its year and month
			// are taken, so the key comes from the adjusted value.
			result.add(YearMonth.from(DateRanges.toAdjustedDate(i.getDate(), false)));
		}
		return result;
	}

	public Set<Year> groupDatesByYear(List<Invoice> invoices) {
		Set<Year> result = new HashSet<Year>();
		for (Invoice i : invoices) {
			result.add(Year.of(DateRanges.toAdjustedDate(i.getDate(), false).getYear()));
		}
		return result;
	}

	public Set<YearMonth> groupPaidDatesByMonth(List<Invoice> invoices) {
		Set<YearMonth> result = new HashSet<YearMonth>();
		// Unpaid invoices are skipped, so their payment date is never read.
		for (Invoice i : invoices)
			if (i.isPaid()) {
				result.add(YearMonth.from(DateRanges.toAdjustedDate(i.getPaymentDate(), false)));
			}
		return result;
	}

	public Set<Year> groupPaidDatesByYear(List<Invoice> invoices) {
		Set<Year> result = new HashSet<Year>();
		for (Invoice i : invoices)
			if (i.isPaid()) {
				result.add(Year.of(DateRanges.toAdjustedDate(i.getPaymentDate(), false).getYear()));
			}
		return result;
	}

	public MoneyBag calculateBalance(List<Invoice> invoices) {
		// An empty list yields an empty MoneyBag rather than null; the same holds for the other
		// calculate methods below.
		MoneyBag result = new MoneyBag();
		for (Invoice i : invoices)
			result.add(i.getBalance());
		return result;
	}

	public MoneyBag calculatePaymentsTotal(List<Invoice> invoices) {
		MoneyBag result = new MoneyBag();
		for (Invoice i : invoices)
			result.add(i.getPaymentsTotal());
		return result;
	}

	public MoneyBag calculateTotal(List<Invoice> invoices) {
		MoneyBag result = new MoneyBag();
		for (Invoice i : invoices)
			result.add(i.getTotal());
		return result;
	}

	public MoneyBag calculateGrandTotal(List<Invoice> invoices) {
		MoneyBag result = new MoneyBag();
		for (Invoice i : invoices)
			result.add(i.getGrandTotal());
		return result;
	}

	public MoneyBag calculateTaxesTotal(List<Invoice> invoices) {
		MoneyBag result = new MoneyBag();
		for (Invoice i : invoices)
			result.add(i.getTaxesTotal());
		return result;
	}

	public MoneyBag calculateTaxTotal(List<Invoice> invoices, Tax tax) {
		MoneyBag result = new MoneyBag();
		for (Invoice i : invoices) {
			Money m = i.getTaxTotal(tax);
			// A null from getTaxTotal means the invoice adds nothing for this tax, so it is
			// skipped instead of being added to the bag.
			if (m != null)
				result.add(m);
		}
		return result;
	}
}
