/*
 * Supplies the invoice's product rows, with an editable check box in the first column and
 * read-only project, name, price, quantity, unit and total columns. Selection is kept in two
 * structures that setSelected changes together: a map from product to flag, read when building
 * rows, and a list of the selected products in the order they were ticked. getTotal adds the
 * totals of the inherited objects list into a MoneyBag, so products in several currencies stay
 * separate.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* package */class InvoiceTableModel2 extends FilteredTableModel {

	private List<Product> products;
	
	private List<Product> selectedProducts;
	private Map<Product, Boolean> selectionMap;

	public InvoiceTableModel2(final List<Product> products) {
		super();
		this.products = products;
		// The products field is assigned before refresh(), which fills the table through
		// getAllObjects.
		refresh();
		this.selectionMap = new HashMap<Product, Boolean>();
		this.selectedProducts = new ArrayList<Product>();
		for (Product p : products) {
			// Every product starts unticked, so setSelected always finds an existing flag to
			// compare against.
			selectionMap.put(p, Boolean.FALSE);
		}
	}

	@Override
	protected List getAllObjects() {
		return products;
	}
	
	public List<Product> getSelectedProducts() {
		return selectedProducts;
	}

	public void selectAllProducts() {
		for (Product p : products) {
			setSelected(p, Boolean.TRUE);
		}
		fireTableDataChanged();
	}

	public void deselectAllProducts() {
		for (Product p : products) {
			setSelected(p, Boolean.FALSE);
		}
		fireTableDataChanged();
	}

	/**
	 * The list changes only when a flag actually flips, so ticking the same product twice leaves a
	 * single entry in the list.
	 */
	private void setSelected(Product product, Boolean selected) {
		Boolean wasSelected = selectionMap.get(product);
		if (selected) {
			if (! wasSelected) {
				selectedProducts.add(product);
			}
		} else {
			if (wasSelected) {
				selectedProducts.remove(product);
			}
		}
		selectionMap.put(product, selected);
	}
	
	public MoneyBag getTotal() {
		MoneyBag bag = new MoneyBag();
		// Totals come from the inherited objects list, not from the products field.
		for (Product p : (List<Product>) objects) {
			bag.add(p.getTotal());
		}
		return bag;
	}

	@Override
	protected String[] createColumnNames() {
		// The check-box column has an empty header.
		String[] columns = new String[] { "", //$NON-NLS-1$
				I18nSupport.getString("project"), //$NON-NLS-1$
				I18nSupport.getString("product.name"), //$NON-NLS-1$
				I18nSupport.getString("product.price"), //$NON-NLS-1$
				I18nSupport.getString("product.quantity"), //$NON-NLS-1$
				I18nSupport.getString("product.unitofmeasure.short"), //$NON-NLS-1$
				I18nSupport.getString("product.total"), //$NON-NLS-1$
		};
		return columns;
	}

	@Override
	protected Class[] createColumnTypes() {
		// Declaring the first column as Boolean lets a standard JTable render and edit it as a
		// check box.
		Class[] types = new Class[] { Boolean.class, // selected
				Project.class, String.class, Money.class, BigDecimal.class, String.class, Money.class, };
		return types;
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		Product row = (Product) object;
		Object[] cols = new Object[] { 
				selectionMap.get(row),
				row.getProject(),
				row.getName(),
				row.getPrice(),
				row.getQuantity(),
				row.getUnitOfMeasure(),
				row.getTotal()
		};
		return cols;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The row index is used directly as an index into the products list.
		Product product = products.get(rowIndex);
		if (columnIndex == 0) {
			setSelected(product, (Boolean) aValue);
			// Firing a row update repaints the changed check box. Values for other columns are
			// ignored.
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
}
