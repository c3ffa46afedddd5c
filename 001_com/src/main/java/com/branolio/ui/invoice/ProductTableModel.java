/*
 * Backs a table where each row is one product with a checkbox in column 0, the only editable cell.
 * Selection is held twice: a per-product flag map that the checkbox column reads, and an ordered
 * list of selected products handed to callers. setSelected keeps the two consistent for every
 * change, whether from a cell edit or from selectAll and deselectAll.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProductTableModel extends FilteredTableModel {
    private List<Product> products;
    private List<Product> selectedProducts;
    private Map<Product, Boolean> selectionStates;

    public ProductTableModel(List<Product> products) {
        super();
        this.products = products;
        refresh();
        selectionStates = new HashMap<Product, Boolean>();
        selectedProducts = new ArrayList<Product>();
        // Every product starts unselected; setSelected reads these flags, so it expects a product
        // that got one here.
        for (Product p : products)
            selectionStates.put(p, false);
    }

    @Override
    protected List getAllObjects() {
        return products;
    }

    public List<Product> getSelectedProducts() {
        return selectedProducts;
    }

    public void selectAll() {
        for (Product p : products)
            setSelected(p, true);
        // One full-table event after the loop, instead of one event per row.
        fireTableDataChanged();
    }

    public void deselectAll() {
        for (Product p : products)
            setSelected(p, false);
        fireTableDataChanged();
    }

    // Keeps the list of selected products in step with the per-product selection flags.
    private void setSelected(Product p, Boolean value) {
        // Adds or removes from the list only when the flag actually changes, so selecting an
        // already selected product twice leaves one entry in the list.
        Boolean oldValue = selectionStates.get(p);
        if (value) {
            if (!oldValue)
                selectedProducts.add(p);
        } else if (oldValue)
            selectedProducts.remove(p);
        selectionStates.put(p, value);
    }

    public MoneyBag getTotalAmount() {
        MoneyBag result = new MoneyBag();
        // Sums the superclass's objects list, not the products field, so the result can differ
        // from the full product list.
        for (Product p : (List<Product>) objects)
            result.add(p.getTotal());
        return result;
    }

    @Override
    protected String[] createColumnNames() {
        return new String[] {
            "",
            I18nSupport.getString("project"),
            I18nSupport.getString("product.date"),
            I18nSupport.getString("product.name"),
            I18nSupport.getString("product.price"),
            I18nSupport.getString("product.quantity"),
            I18nSupport.getString("product.unitofmeasure.short"),
            I18nSupport.getString("product.total")};
    }

    @Override
    protected Class[] createColumnTypes() {
        // Order matches createColumnNames; Boolean in column 0 makes a JTable draw that column as
        // checkboxes.
        return new Class[] {Boolean.class, Project.class, Date.class, String.class, Money.class, BigDecimal.class,
            String.class, Money.class};
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Product p = (Product) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0:
                return selectionStates.get(p);
            case 1:
                return p.getProject();
            case 2:
                return p.getDate();
            case 3:
                return p.getName();
            case 4:
                return p.getPrice();
            case 5:
                return p.getQuantity();
            case 6:
                return p.getUnitOfMeasure();
            case 7:
                return p.getTotal();
        }
        // Any column index outside 0 to 7 yields null.
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 0;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Product p = (Product) getRowValue(rowIndex);
        if (columnIndex == 0) {
            setSelected(p, (Boolean) aValue);
            // Only the edited row is redrawn; bulk selection changes redraw the whole table
            // instead.
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }
}
