/*
 * Table model over a list of recurring invoice items, with six columns: the item itself, quantity,
 * unit, price, total and tax group. The base filtered model works on the copy that getAllObjects
 * returns. add and remove update both the base rows and the backing list.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.RecurringInvoiceItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class RecurringInvoiceItemsTableModel extends FilteredTableModel {
	
	private List<RecurringInvoiceItem> items = new ArrayList<RecurringInvoiceItem>();
	
	public RecurringInvoiceItemsTableModel() {
		refresh();
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so later add and remove calls also change
	 * the caller's list. refresh then rebuilds the rows from it.
	 */
	public void setItems(List<RecurringInvoiceItem> items) {
		this.items = items;
		this.refresh();
	}
	
	@Override
	public void add(Object element) {
		super.add(element);
		this.items.add((RecurringInvoiceItem) element);
	}
	
	@Override
	public void remove(Object element) {
		super.remove(element);
		this.items.remove((RecurringInvoiceItem) element);
	}

	/**
	 * Returns a copy, so any change the base model makes to the returned list leaves the backing
	 * list alone.
	 */
	@Override
	protected List getAllObjects() {
		return new ArrayList<RecurringInvoiceItem>(items);
	}


	public String[] getTaxColumnIds() {
		return new String[] { "taxes" };
	}

	@Override
	public String getMaximumWidthColumnId() {
		return "item.name";
	}

	/**
	 * Ids, names and types must stay in the same order as the cases in getValueAt.
	 */
	@Override
	protected String[] createColumnIds() {
		return new String[] { "item.name", "item.quantity",
				"item.unitofmeasure.short", "item.price", "item.total", "taxes" };
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("item.name"),
				I18nSupport.getString("item.quantity"),
				I18nSupport.getString("item.unitofmeasure.short"),
				I18nSupport.getString("item.price"),
				I18nSupport.getString("item.total"),
				I18nSupport.getString("taxes") };
	}

	@Override
	protected Class<?>[] createColumnTypes() {
		return new Class[] { RecurringInvoiceItem.class, BigDecimal.class, String.class,
				Money.class, Money.class, String.class };
	}

	/**
	 * Column 0 returns the whole item, matching its declared type RecurringInvoiceItem, rather
	 * than its name.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		RecurringInvoiceItem item = (RecurringInvoiceItem) getRowValue(row);
		switch (column) {
		case 0:
			return item;
		case 1:
			return item.getQuantity();
		case 2:
			return item.getUnitOfMeasure();
		case 3:
			return item.getPrice();
		case 4:
			return item.getTotal();
		case 5:
			return item.getProjectRecordTaxGroup();
		default:
			return null;
		}
	}
}
