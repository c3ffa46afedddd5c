/*
 * Shows catalog items in five columns: code, name, price, short unit of measure and enabled flag.
 * It keeps the list given to its constructor and mirrors every add and remove into it, while
 * getAllObjects hands the superclass a copy.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.CatalogItem;

import java.util.ArrayList;
import java.util.List;

class CatalogItemTableModel extends FilteredTableModel {
	private List<CatalogItem> catalogItems;

	public CatalogItemTableModel(List<CatalogItem> catalogItems) {
		this.catalogItems = catalogItems;
		refresh();
	}

	/**
	 * Both the inherited row state and the backing list are updated, so rows rebuilt from
	 * getAllObjects still include the item.
	 */
	@Override
	public void add(Object object) {
		super.add(object);
		catalogItems.add((CatalogItem) object);
	}

	@Override
	public void remove(Object object) {
		super.remove(object);
		catalogItems.remove((CatalogItem) object);
	}

	@Override
	protected List getAllObjects() {
		// A copy, so changes made to the returned list do not reach catalogItems.
		return new ArrayList<>(catalogItems);
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("item.code"), I18nSupport.getString("item.name"), I18nSupport.getString("item.price"), I18nSupport.getString("item.unitofmeasure.short"), I18nSupport.getString("item.catalogItem.enabled") };
	}

	@Override
	protected Class<?>[] createColumnTypes() {
		return new Class<?>[] { String.class, String.class, Money.class, String.class, Boolean.class };
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		CatalogItem item = (CatalogItem) getRowValue(rowIndex);
		switch (columnIndex) {
			case 0:
				return item.getCode();
			case 1:
				return item.getName();
			case 2:
				return item.getPrice();
			case 3:
				return item.getUnitOfMeasure();
			case 4:
				return item.getEnabled();
			default:
				return null;
		}
	}
}
