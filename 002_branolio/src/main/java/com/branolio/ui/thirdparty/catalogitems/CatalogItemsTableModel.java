/*
 * Table model that pairs a list of catalog items with a per-item checked flag: column 0 is an
 * editable Boolean checkbox and columns 1 to 5 show code, name, description, unit of measure and
 * price. Each check change goes through setItemSelected, which keeps selectionMap and the ordered
 * selectedItems list in step. Loading a new list through setCatalogItems clears every check.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.CatalogItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogItemsTableModel extends com.branolio.common.swing.D.A {

	private List<CatalogItem> catalogItems;
	private Map<CatalogItem,Boolean> selectionMap;
	private List<CatalogItem> selectedItems;
	
	public CatalogItemsTableModel() {
		setCatalogItems(new ArrayList<CatalogItem>());
		refresh();
	}

	/**
	 * A new list replaces the selection state, so all items start unchecked and selectedItems
	 * starts empty.
	 */
	public void setCatalogItems(List<CatalogItem> catalogItems) {
		this.catalogItems = catalogItems;
		refresh();
		selectionMap = new HashMap<CatalogItem,Boolean>();
		selectedItems = new ArrayList<CatalogItem>();
		for (CatalogItem catalogItem: catalogItems) 
			selectionMap.put(catalogItem, Boolean.FALSE);		
	}
	
	protected List getAllObjects() {
		return catalogItems;
	}
	
	public List<CatalogItem> getSelected() {
		return selectedItems;
	}
	
	public void selectAll() {
		for (CatalogItem catalogItem: catalogItems) 
			setItemSelected(catalogItem, Boolean.TRUE);
		fireTableDataChanged();
	}
	
	public void selectNone() {
		for (CatalogItem catalogItem: catalogItems) 
			setItemSelected(catalogItem, Boolean.FALSE);		
		fireTableDataChanged();
	}
	
	/**
	 * Adds an item to selectedItems only when it turns from false to true, and removes it only on
	 * true to false, so the list never holds an item twice; ticking B, then A, then calling
	 * selectAll on [A,B,C] leaves [B,A,C]. The item must be in selectionMap, since a missing entry
	 * gives a null old value that fails on unboxing.
	 */
	private void setItemSelected(CatalogItem catalogItem, Boolean newValue) {
		// Update selectionMap
		Boolean oldValue = selectionMap.get(catalogItem);
		if (newValue) {
			if (!oldValue)
				selectedItems.add(catalogItem);
		} else {
			if (oldValue)
				selectedItems.remove(catalogItem);
		}
		selectionMap.put(catalogItem, newValue);		
	}
	
	protected String[] createColumnNames() {
		return new String[] {
				" ",
				I18nSupport.getString("item.code"),
				I18nSupport.getString("item.name"),
				I18nSupport.getString("item.description"),
				I18nSupport.getString("item.unitofmeasure"),
				I18nSupport.getString("item.price")
			};
	}

	/**
	 * Boolean for column 0 lets the table show that column as a checkbox; the order must match
	 * createColumnNames and getValueAt.
	 */
	protected Class[] createColumnTypes() {
		return new Class[] {
				Boolean.class, String.class, String.class, String.class, String.class, Money.class
		};
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex==0;
	}
	
	@Override
	public Object getValueAt(int row, int column) {		
		CatalogItem catalogItem = (CatalogItem) getRowValue(row);
		switch(column) {
			case 0: return selectionMap.get(catalogItem);
			case 1: return catalogItem.getCode();
			case 2: return catalogItem.getName();
			case 3: return catalogItem.getDescription();
			case 4: return catalogItem.getUnitOfMeasure();
			case 5: return catalogItem.getPrice();
		}
		return null;
	}

	/**
	 * Only column 0 is handled, the sole editable one, and only the edited row is repainted,
	 * whereas selectAll and selectNone refresh the whole table.
	 */
	@Override
	public void setValueAt(Object newValue, int row, int column) {
		CatalogItem catalogItem = (CatalogItem) catalogItems.get(row);
		switch(column) {
			case 0: 
				setItemSelected(catalogItem, (Boolean)newValue);
				fireTableRowsUpdated(row, row);
		}
	}
	
}
