/*
 * Selects invoices once, when the report is built, then offers helpers that filter, group and
 * total any invoice list passed to them. The constructor keeps an invoice only if the filter
 * matches it, its date is in dateRange, and it is either unpaid or paid within paidDateRange.
 * Callers take getInvoices or getPaidInvoices and pass the result to the filterBy, group and
 * calculate methods, which read neither the stored list nor the date ranges.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter;
import com.branolio.common.lang.Year;
import com.branolio.common.money.MoneyBag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.YearMonth;

public class SalesReport {

	private List<Invoice> invoices;

	private DateRange dateRange;

	private DateRange paidDateRange;

	public SalesReport(Business business, Client client, DateRange dateRange,
			DateRange paidDateRange, Filter filter) {

		this.dateRange = dateRange;
		this.paidDateRange = paidDateRange;
		this.invoices = new ArrayList<Invoice>();

		// A non-null client limits the scan to that client's invoices, and business is then not
		// read; with a null client every client of business is scanned, so business must not be
		// null in that case.
		if (client != null) {
			for (Invoice invoice : client.getInvoices()) {
				// Unpaid invoices pass whatever paidDateRange holds; the paid-date check applies
				// only to paid invoices.
				if (filter.matches(invoice) && dateRange.contains(invoice.getDate())
						&& ((invoice.isPaid() && paidDateRange.contains(invoice.getPaymentDate())) || !invoice.isPaid())) {
					invoices.add(invoice);
				}
			}

		} else {
			for (Client c : business.getClients()) {
				for (Invoice invoice : c.getInvoices()) {
					if (filter.matches(invoice) && dateRange.contains(invoice.getDate())
							&& ((invoice.isPaid() && paidDateRange.contains(invoice.getPaymentDate())) || !invoice.isPaid())) {
						invoices.add(invoice);
					}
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
	 * Returns the stored list itself, so changes made by the caller alter this report.
	 */
	public List<Invoice> getInvoices() {
		return invoices;
	}

	/**
	 * Works on the stored selection, so each paid invoice returned already has its payment date in
	 * paidDateRange.
	 */
	public List<Invoice> getPaidInvoices() {
		List<Invoice> invoices = new ArrayList<Invoice>();
		for (Invoice invoice : this.invoices) {
			if (invoice.isPaid()) {
				invoices.add(invoice);
			}
		}
		return invoices;
	}

	/**
	 * Joda's Interval.contains includes the start instant and excludes the end, so an invoice
	 * dated exactly at the interval end is left out.
	 */
	public List<Invoice> filterByDate(List<Invoice> invoices,
			Interval dateInterval) {
		List<Invoice> filteredInvoices = new ArrayList<Invoice>();
		for (Invoice invoice : invoices) {
			if (dateInterval.contains(new DateTime(invoice.getDate()))) {
				filteredInvoices.add(invoice);
			}
		}
		return filteredInvoices;
	}

	public List<Invoice> filterByPaidDate(List<Invoice> invoices,
			Interval paidDateInterval) {
		List<Invoice> filteredInvoices = new ArrayList<Invoice>();
		for (Invoice invoice : invoices) {
			if (invoice.isPaid()
					&& paidDateInterval.contains(new DateTime(invoice
							.getPaymentDate()))) {
				filteredInvoices.add(invoice);
			}
		}
		return filteredInvoices;
	}

	public List<Invoice> filterByClient(List<Invoice> invoices, Client client) {
		List<Invoice> filteredInvoices = new ArrayList<Invoice>();
		for (Invoice invoice : invoices) {
			if (invoice.getClient().equals(client)) {
				filteredInvoices.add(invoice);
			}
		}
		return filteredInvoices;
	}

	/**
	 * Duplicates collapse through Client equality in a HashSet, so the returned list has no set
	 * order.
	 */
	public List<Client> groupClients(List<Invoice> invoices) {
		Set<Client> clients = new HashSet<Client>();
		for (Invoice invoice : invoices) {
			clients.add(invoice.getClient());
		}
		return new ArrayList<Client>(clients);
	}

	/**
	 * Returns an unordered set; two invoices in the same month, such as one on the 3rd and one on
	 * the 20th, give one YearMonth.
	 */
	public Set<YearMonth> groupDatesByMonth(List<Invoice> invoices) {
		Set<YearMonth> dateGroups = new HashSet<YearMonth>();
		for (Invoice invoice : invoices) {
			dateGroups.add(new YearMonth(invoice.getDate()));
		}
		return dateGroups;
	}

	public Set<Year> groupDatesByYear(List<Invoice> invoices) {
		Set<Year> dateGroups = new HashSet<Year>();
		for (Invoice invoice : invoices) {
			dateGroups.add(new Year(invoice.getDate()));
		}
		return dateGroups;
	}

	/**
	 * Unpaid invoices are skipped, so this set can be smaller than the one groupDatesByMonth gives
	 * for the same list.
	 */
	public Set<YearMonth> groupPaidDatesByMonth(List<Invoice> invoices) {
		Set<YearMonth> dateGroups = new HashSet<YearMonth>();
		for (Invoice invoice : invoices) {
			if (invoice.isPaid()) {
				dateGroups.add(new YearMonth(invoice.getPaymentDate()));
			}
		}
		return dateGroups;
	}

	public Set<Year> groupPaidDatesByYear(List<Invoice> invoices) {
		Set<Year> dateGroups = new HashSet<Year>();
		for (Invoice invoice : invoices) {
			if (invoice.isPaid()) {
				dateGroups.add(new Year(invoice.getPaymentDate()));
			}
		}
		return dateGroups;
	}

	/**
	 * Each calculate method starts from an empty MoneyBag and adds one amount per invoice; an
	 * empty list gives the empty bag.
	 */
	public MoneyBag calculateBalance(List<Invoice> invoices) {
		MoneyBag total = new MoneyBag();
		for (Invoice invoice : invoices) {
			total.add(invoice.getBalance());
		}
		return total;
	}

	public MoneyBag calculateTotal(List<Invoice> invoices) {
		MoneyBag total = new MoneyBag();
		for (Invoice invoice : invoices) {
			total.add(invoice.getTotal());
		}
		return total;
	}

	public MoneyBag calculateGrandTotal(List<Invoice> invoices) {
		MoneyBag total = new MoneyBag();
		for (Invoice invoice : invoices) {
			total.add(invoice.getGrandTotal());
		}
		return total;
	}

	public MoneyBag calculateTaxesTotal(List<Invoice> invoices) {
		MoneyBag total = new MoneyBag();
		for (Invoice invoice : invoices) {
			total.add(invoice.getTaxesTotal());
		}
		return total;
	}

}
