/*
 * Swing table that shows catalog items through its own CatalogItemsTableModel, with a 700x300
 * preferred viewport and cell selection switched off; loading items, select-all, select-none and
 * reading the checked items are all handed to that model.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.swing.D.B;
import com.branolio.common.swing.D.D;
import com.branolio.data.CatalogItem;

import java.awt.Dimension;
import java.util.List;

public class CatalogItemsTable extends B {

	private CatalogItemsTableModel model;
	
	public CatalogItemsTable() {
		setPreferredScrollableViewportSize(new Dimension(700,300));
		setCellSelectionEnabled(false);
		model = new CatalogItemsTableModel();
		setModel(model);
	}
	
	public void setBusiness(List<CatalogItem> catalogItems) {
		model.setCatalogItems(catalogItems);
		D.A(this);
	}
	
	public void selectAll() {
		model.selectAll();
	}
	
	public void selectNone() {
		model.selectNone();
	}
	
	/**
	 * Gives back the model's own live list, in the order items were checked, so later ticks change
	 * it.
	 */
	public List<CatalogItem> getSelected() {
		return model.getSelected();
	}
	
}
