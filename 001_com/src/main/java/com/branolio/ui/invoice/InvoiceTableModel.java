/*
 * Feeds the invoice list table: it collects every invoice of every client of one business, defines
 * 19 columns whose ids, names, types and values line up by index, and sums money values over its
 * current objects into MoneyBag totals. The constructor stores the business and filter before
 * calling the inherited rebuild and refresh. A client's invoices can be added or removed as a
 * group through the inherited add and remove.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.InvoiceProject;
import com.branolio.data.Person;
import com.branolio.data.RecurringInvoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class InvoiceTableModel extends FilteredTableModel
{
	/**
	 * Source of all rows; getAllObjects walks its clients.
	 */
	private Business business;

	/**
	 * Both business and the inherited filter field are set first, before the inherited rebuild and
	 * refresh run.
	 */
	public InvoiceTableModel(Business business, Filter2 filter)
	{
		this.business = business;
		this.filter = filter;
		rebuild();
		refresh();
	}

	/**
	 * Adds each invoice's balance into a new MoneyBag; the four methods below do the same for
	 * total, taxes, grand total and profit, and an empty list gives a bag with nothing added.
	 */
	public MoneyBag getBalanceTotal()
	{
		MoneyBag balance = new MoneyBag();
		for (Invoice invoice : (List<Invoice>) objects)
		{
			balance.add(invoice.getBalance());
		}
		return balance;
	}

	public MoneyBag getTotalSum()
	{
		MoneyBag sum = new MoneyBag();
		for (Invoice invoice : (List<Invoice>) objects)
		{
			sum.add(invoice.getTotal());
		}
		return sum;
	}

	public MoneyBag getTaxesTotal()
	{
		MoneyBag sum = new MoneyBag();
		for (Invoice invoice : (List<Invoice>) objects)
		{
			sum.add(invoice.getTaxesTotal());
		}
		return sum;
	}

	public MoneyBag getGrandTotalSum()
	{
		MoneyBag sum = new MoneyBag();
		for (Invoice invoice : (List<Invoice>) objects)
		{
			sum.add(invoice.getGrandTotal());
		}
		return sum;
	}

	public MoneyBag getProfitTotal()
	{
		MoneyBag sum = new MoneyBag();
		for (Invoice invoice : (List<Invoice>) objects)
		{
			sum.add(invoice.getProfit());
		}
		return sum;
	}

	/**
	 * Adds the client's invoices one at a time through the inherited add, in the order of the
	 * client's invoice collection.
	 */
	public void addClientInvoices(Client client)
	{
		for (Iterator i = client.getInvoices().iterator(); i.hasNext();)
		{
			Invoice invoice = (Invoice) i.next();
			add(invoice);
		}
	}

	/**
	 * Mirror of addClientInvoices that removes each of the client's invoices through the inherited
	 * remove.
	 */
	public void removeClientInvoices(Client client)
	{
		for (Iterator i = client.getInvoices().iterator(); i.hasNext();)
		{
			Invoice invoice = (Invoice) i.next();
			remove(invoice);
		}
	}

	@Override
	protected List getAllObjects()
	{
		// Collects invoices client by client, so rows come grouped by client in the order of
		// business.getClients() and then each client's getInvoicesAsList().
		List invoices = new ArrayList();
		for (Iterator i = business.getClients().iterator(); i.hasNext();)
		{
			Client client = (Client) i.next();
			for (Invoice invoice : client.getInvoicesAsList())
			{
				invoices.add(invoice);
			}
		}
		return invoices;
	}

	/**
	 * These id groups must match entries in createColumnIds exactly, since they are plain strings
	 * that the compiler cannot check.
	 */
	public String[] getTotalColumnIds()
	{
		return new String[] { "invoice.taxtotal", "invoice.grandtotal" };
	}

	public String[] getRecurringColumnIds()
	{
		return new String[] { "recurringinvoice" };
	}

	@Override
	public String getMaximumWidthColumnId()
	{
		// Names the notes column by its id, which must match the entry in createColumnIds.
		return "invoice.notes";
	}

	public String[] getCreatorColumnIds()
	{
		return new String[] { "invoice.creator" };
	}

	@Override
	protected String[] createColumnIds()
	{
		// This order sets the column indexes: createColumnNames, createColumnTypes and the
		// getValueAt switch must list the same 19 columns in the same order, so adding or moving a
		// column means changing all four.
		return new String[] { "client", "invoice.creator", "projects", "invoice.number", "invoice.reference",
				"invoice.date", "invoice.duedate", "invoice.age", "invoice.period", "invoice.notes",
				"contact.attention", "invoice.status.cancelled", "invoice.paiddate", "invoice.balance", "invoice.total",
				"invoice.taxtotal", "invoice.grandtotal", "invoice.profit", "recurringinvoice" };
	}

	// Default hidden columns
	@Override
	protected String[] createHiddenByDefaultColumnIds()
	{
		// Each of these seven ids must also appear in createColumnIds; these columns start hidden.
		return new String[] { "projects", "invoice.creator", "invoice.reference", "invoice.period",
				"contact.attention", "invoice.profit", "recurringinvoice" };
	}

	@Override
	protected String[] createColumnNames()
	{
		return new String[] { I18nSupport.getString("client"), I18nSupport.getString("invoice.creator"),
				I18nSupport.getString("projects"), I18nSupport.getString("invoice.number"),
				I18nSupport.getString("invoice.reference"), I18nSupport.getString("invoice.date"),
				I18nSupport.getString("invoice.duedate"), I18nSupport.getString("invoice.age"),
				I18nSupport.getString("invoice.period"), I18nSupport.getString("invoice.notes"),
				I18nSupport.getString("contact.attention"), I18nSupport.getString("invoice.status.cancelled"),
				I18nSupport.getString("invoice.paiddate"), I18nSupport.getString("invoice.balance"),
				I18nSupport.getString("invoice.total"), I18nSupport.getString("invoice.taxtotal"),
				I18nSupport.getString("invoice.grandtotal"), I18nSupport.getString("invoice.profit"),
				I18nSupport.getString("recurringinvoice") };
	}

	@Override
	protected Class<?>[] createColumnTypes()
	{
		// Index 7 (age) is Integer and index 17 (profit) is MoneyBag rather than Money; each type
		// must match what getValueAt returns at that index.
		return new Class[] { String.class, Person.class, String.class, String.class, String.class, Date.class,
				Date.class, Integer.class, String.class, String.class, String.class, Boolean.class, Date.class,
				Money.class, Money.class, Money.class, Money.class, MoneyBag.class, RecurringInvoice.class };
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Invoice invoice = (Invoice) getRowValue(rowIndex);
		switch (columnIndex)
		{
			case 0:
			return invoice.getClient().getName();
			case 1:
			return invoice.getCreator();
			case 2:
			return joinProjectNames(invoice);
			case 3:
			return invoice.getNumber();
			case 4:
			return invoice.getReference();
			case 5:
			return invoice.getDate();
			case 6:
			return invoice.getDueDate();
			case 7:
			return invoice.getAgeInDays();
			case 8:
			return invoice.getPeriod();
			case 9:
			return invoice.getNotes();
			case 10:
			// Falls back to the client's attention when the invoice has none.
			return invoice.getAttention() != null ? invoice.getAttention() : invoice.getClient().getAttention();
			case 11:
			return invoice.getCancelled();
			case 12:
			return invoice.getPaymentDate();
			case 13:
			return invoice.getBalance();
			case 14:
			return invoice.getTotal();
			case 15:
			return invoice.getTaxesTotal();
			case 16:
			return invoice.getGrandTotal();
			case 17:
			return invoice.getProfit();
			case 18:
			return invoice.getRecurringInvoice();
		}
		// Reached only for an index outside 0 to 18.
		return null;
	}

	/**
	 * Sorts project names in natural String order and joins them with a comma and a space, so
	 * projects Web and Audit give "Audit, Web"; an invoice with no projects gives an empty string.
	 */
	private static String joinProjectNames(Invoice invoice)
	{
		List projectNames = new ArrayList();
		for (InvoiceProject project : invoice.getProjects())
		{
			projectNames.add(project.getName());
		}
		Collections.sort(projectNames);
		return StringUtils.join(projectNames, ", ");
	}

}
