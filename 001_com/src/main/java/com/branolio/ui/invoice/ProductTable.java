/*
 * Lists products in a striped table whose model keeps its own selection of products. setProducts
 * builds a new model with every product selected. selectAll, removeSelected and getProducts then
 * change or read that selection, not the table's row selection.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ProductTable extends StripedTable {

	/**
	 * A shared formatter with fixed two fraction digits and default-locale grouping: in an English
	 * locale, 1234.5 shows as 1,234.50.
	 */
	public static final NumberFormat amountFormat = NumberFormat.getNumberInstance();
	
	static {
		amountFormat.setMinimumFractionDigits(2);
		amountFormat.setMaximumFractionDigits(2);
	}
	
	private ProductTableModel model;

	public ProductTable() {
		setPreferredScrollableViewportSize(new Dimension(850, 100));		
		addDefaultRenderers();
	}
	
	private void addDefaultRenderers() {
		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				String stringValue = (value == null) ? "N/A" : ((Project) value).getName();
				setText(stringValue);
			}
		});
		setDefaultRenderer(BigDecimal.class, new MarkedCellRenderer() {
			@Override
			protected void setValue(Object value) {
				String stringValue = (value == null) ? "" : amountFormat.format((BigDecimal) value);
				setText(stringValue);
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});		
	}
	
	/**
	 * Builds a new model on each call and stretches column 3 to the viewport after autosizing.
	 * Rows are sorted by column 2 in ascending order. Calling selectAll, removeSelected or
	 * getProducts before this method finds no model.
	 */
	public void setProducts(List<Product> products) {
		model = new ProductTableModel(products);
		model.selectAll();
		setModel(model);
		
		ColumnVisibilityManager.autosizeAllColumns(this);
		ColumnVisibilityManager.stretchColumnToViewport(this, 3);
		
		getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey[] { 
				new RowSorter.SortKey(2, SortOrder.ASCENDING) }));
	}	

	@Override
	public void selectAll() {		
		model.selectAll();
	}
	
	public void removeSelected() {
		model.deselectAll();
	}
	
	public List<Product> getProducts() {
		return model.getSelectedProducts();
	}
}
