/*
 * A table model holding every invoice of every client of one business, narrowed by a filter
 * through FilteredTableModel. The constructor stores the business and filter, then calls the
 * inherited rebuild and refresh. getAllObjects gathers the invoices client by client. Each sum
 * method adds one money figure from every invoice in the inherited objects list into a new
 * MoneyBag. The column id, name and type arrays and the values from getColumnValue are parallel:
 * all four must keep the same fourteen entries in the same order.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class InvoiceTableModel extends FilteredTableModel {

	private Business business;

	public InvoiceTableModel(Business business, Filter filter) {
		this.business = business;
		// The filter is assigned before rebuild() runs, so the first build already sees it.
		this.filter = filter;
		rebuild();
		refresh();
	}

	public MoneyBag sumBalance() {
		MoneyBag moneyBag = new MoneyBag();
		for (Invoice i : (List<Invoice>) objects) {
			moneyBag.add(i.getBalance());
		}
		return moneyBag;
	}

	public MoneyBag sumTotal() {
		MoneyBag moneyBag = new MoneyBag();
		for (Invoice i : (List<Invoice>) objects) {
			moneyBag.add(i.getTotal());
		}
		return moneyBag;
	}

	public MoneyBag sumTaxes() {
		MoneyBag moneyBag = new MoneyBag();
		for (Invoice i : (List<Invoice>) objects) {
			moneyBag.add(i.getTaxesTotal());
		}
		return moneyBag;
	}

	public MoneyBag sumGrandTotal() {
		MoneyBag moneyBag = new MoneyBag();
		for (Invoice i : (List<Invoice>) objects) {
			moneyBag.add(i.getGrandTotal());
		}
		return moneyBag;
	}

	public MoneyBag sumProfit() {
		MoneyBag profit = new MoneyBag();
		for (Invoice invoice : (List<Invoice>) objects) {
			profit.add(invoice.getProfit());
		}
		return profit;
	}

	/**
	 * Used for incremental updates when a client's invoices change, so the whole list is not
	 * rebuilt.
	 */
	public void addClientInvoices(Client client) {
		for (Invoice invoice : client.getInvoices()) {
			add(invoice);
		}
	}

	public void removeClientInvoices(Client client) {
		for (Invoice invoice : client.getInvoices()) {
			remove(invoice);
		}
	}

	@Override
	protected List getAllObjects() {
		List list = new ArrayList();
		for (Client client : business.getClients()) {
			for (Invoice invoice : client.getInvoicesAsList()) {
				list.add(invoice);
			}
		}
		return list;
	}

	/**
	 * These are the columns InvoiceTable shows or hides according to the business's taxes setting.
	 */
	public String[] getSummaryColumnIds() {
		return new String[] {"invoice.taxtotal", "invoice.grandtotal"};
	}

	@Override
	public String getMaximumWidthColumnId() {
		// The notes column gets the leftover width.
		return "invoice.notes";
	}

	@Override
	protected String[] createColumnIds() {
		return new String[] { "client", "invoice.number", "invoice.reference", "invoice.date", "invoice.duedate", "invoice.age", "invoice.notes", "invoice.status.cancelled", "invoice.paiddate", "invoice.balance", "invoice.total", "invoice.taxtotal", "invoice.grandtotal", "invoice.profit" };
	}

	@Override
	protected String[] createHiddenByDefaultColumnIds() {
		// The reference and profit columns start hidden until the user turns them on.
		return new String[] { "invoice.reference", "invoice.profit" };
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("client"), I18nSupport.getString("invoice.number"), I18nSupport.getString("invoice.reference"), I18nSupport.getString("invoice.date"), I18nSupport.getString("invoice.duedate"), I18nSupport.getString("invoice.age"), I18nSupport.getString("invoice.notes"), I18nSupport.getString("invoice.status.cancelled"), I18nSupport.getString("invoice.paiddate"), I18nSupport.getString("invoice.balance"), I18nSupport.getString("invoice.total"), I18nSupport.getString("invoice.taxtotal"), I18nSupport.getString("invoice.grandtotal"), I18nSupport.getString("invoice.profit") };
	}

	@Override
	protected Class<?>[] createColumnTypes() {
		// The types pick the table's renderers: index 5, age, is Integer and gets the days
		// renderer, and index 7, cancelled, is Boolean and gets the yes/no renderer. Profit is a
		// MoneyBag, not a Money.
		return new Class[] { String.class, String.class, String.class, Date.class, Date.class, Integer.class, String.class, Boolean.class, Date.class, Money.class, Money.class, Money.class, Money.class, MoneyBag.class };
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		Invoice invoice = (Invoice) object;
		// An invoice with no client shows an empty client name.
		Client client = invoice.getClient();
		// must match createColumnIds()
		return new Object[] { client != null ? client.getName() : "", invoice.getNumber(), invoice.getReference(), invoice.getDate(), invoice.getDueDate(), invoice.getAgeInDays(), invoice.getNotes(), invoice.getCancelled(), invoice.getPaymentDate(), invoice.getBalance(), invoice.getTotal(), invoice.getTaxesTotal(), invoice.getGrandTotal(), invoice.getProfit() };
	}
}
