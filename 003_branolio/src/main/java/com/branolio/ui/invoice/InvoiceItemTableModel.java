/*
 * Supplies rows and columns for a table of the items on one invoice. getAllObjects gives the rows,
 * the four create/get methods define seven parallel columns, and getColumnValue turns each Item
 * into one value per column. setInvoice swaps the source invoice and refreshes. While no invoice
 * is set, the table has no rows.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Project;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A model for filtered invoice items.
 *
 */
class InvoiceItemTableModel extends FilteredTableModel {
	/**
	 * Source of the rows; it stays null until setInvoice is called.
	 */
	private Invoice invoice;

	/**
	 * Sole constructor.
	 */
	public InvoiceItemTableModel() {
		// Runs while invoice is still null, so the initial row list is empty.
		refresh();
	}

	/**
	 * Sets the invoice displayed in the table.
	 * 
	 * @param invoice the invoice to set
	 */
	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
		// Refresh runs after the field is assigned so that it sees the new invoice.
		refresh();
	}

	@Override
	protected List getAllObjects() {
		if (invoice == null) {
			return new ArrayList();
		}
		// Copied into a new list so that callers changing the rows do not alter the invoice's own
		// item list.
		return new ArrayList<Item>(invoice.getItems());
	}

	@Override
	public String getMaximumWidthColumnId() {
		return "item.name";
	}

	@Override
	protected String[] createColumnIds() {
		// The ids, names, types and getColumnValue arrays must keep the same seven entries in the
		// same order.
		return new String[] { "item.name", "project", "item.type", "item.quantity", "item.unitofmeasure.short",
				"item.price", "item.total" };
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("item.name"), I18nSupport.getString("project"),
				I18nSupport.getString("item.type"), I18nSupport.getString("item.quantity"),
				I18nSupport.getString("item.unitofmeasure.short"), I18nSupport.getString("item.price"),
				I18nSupport.getString("item.total") };
	}

	@Override
	protected Class<?>[] createColumnTypes() {
		// The first column is typed Item because getColumnValue puts the whole item there rather
		// than its name.
		return new Class[] { Item.class, Project.class, String.class, BigDecimal.class, String.class, Money.class,
				Money.class };
	}

	/**
	 * The checks run in order and the first match wins; an item matching none is labelled regular.
	 */
	private static String itemTypeLabel(Item item) {
		if (item.isServiceItem()) {
			return I18nSupport.getString("item.type.service");
		}
		if (item.isExpenseItem()) {
			return I18nSupport.getString("item.type.expense");
		}
		if (item.isProductItem()) {
			return I18nSupport.getString("item.type.product");
		}
		if (item.isMileageItem()) {
			return I18nSupport.getString("item.type.mileage");
		}
		return I18nSupport.getString("item.type.regular");
	}

	@Override
	protected Object[] getColumnValue(Object row) {
		Item item = (Item) row;
		return new Object[] { item, item.getProject(), itemTypeLabel(item), item.getQuantity(),
				item.getUnitOfMeasure(), item.getPrice(), item.getTotal() };
	}
}
