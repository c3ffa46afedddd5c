/*
 * Striped table of invoice products whose rows can each be selected. setProducts builds an
 * InvoiceTableModel2 with every product selected, and getProducts returns only the products still
 * selected. selectAll, removeSelectedProducts and getProducts use the model that setProducts
 * builds, so it must be called first.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a list of invoice products.
 */
class ProductListPanel extends StripedTable {

    /**
     * Shared number format fixed at two decimals: 12.5 shows as 12.50 and 3.456 rounds to 3.46.
     */
    public static final NumberFormat MONEY_FORMAT = NumberFormat.getNumberInstance();
    
    static {
    	MONEY_FORMAT.setMinimumFractionDigits(2);
    	MONEY_FORMAT.setMaximumFractionDigits(2);
    }
    
	private InvoiceTableModel2 tableModel;

    public ProductListPanel() {
        super();
        setPreferredScrollableViewportSize(new Dimension(850, 100));
        createRenderers();
    }

    private void createRenderers() {
        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                // Rows with no project show N/A.
                setText(value == null ? "N/A" : ((Project)value).getName());
            }
        });
        setDefaultRenderer(BigDecimal.class,
            new FlaggedCellRenderer() {
                @Override
                protected void setValue(Object value) {
                    setText(value == null ? "" : MONEY_FORMAT.format((BigDecimal)value));
                    setHorizontalAlignment(RIGHT);
                }
            });
    }

    public void setProducts(List<Product> products) {
    	tableModel = new InvoiceTableModel2(products);
    	tableModel.selectAllProducts();
        this.setModel(tableModel);        
        TableColumnManager.autoSizeAllColumns(this);
        // Column 2 takes the spare width and is also the initial ascending sort column.
        TableColumnManager.stretchColumnAt(this, 2);
        this.getRowSorter().setSortKeys(Arrays.asList(
    		new RowSorter.SortKey(2, SortOrder.ASCENDING)));
    }

	@Override
	public void selectAll() {
		tableModel.selectAllProducts();
	}

	public void removeSelectedProducts() {
		// Clears the selection of every product instead of removing rows, so getProducts returns
		// none until some are selected again.
		tableModel.deselectAllProducts();
	}

	public List<Product> getProducts() {
		return tableModel.getSelectedProducts();
	}

}
