/*
 * Lists single taxes in a one-column striped table over a TaxTableModel. setTaxes hands the
 * caller's list to the model without copying it, so addTax and removeTax change that same list,
 * and getTaxes returns it. Renderers are set per column class on the table and outlast each model
 * swap.
 */
package com.branolio.ui.tax;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Tax;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TaxTable2 extends StripedTable {
    private TaxTableModel model;

    // Construction:

    public TaxTable2() {
        this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        this.setTaxes(new ArrayList<Tax>());
        this.setPreferredScrollableViewportSize(new Dimension(400, 100));
        this.setupRenderers();
    }

    private void setupRenderers() {
        this.setDefaultRenderer(Tax.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object obj) {
                // Cells render the tax's toString text, or blank for null.
                setText(obj == null ? "" : ((Tax) obj).toString());
            }
        });
    }

    // Public methods:

    public void addTax(Tax tax) {
        this.model.addTax(tax);
    }

    public void removeTax(int index) {
        this.model.removeTax(index);
    }

    public Tax getTax(int index) {
        return this.model.getTax(index);
    }

    public void setTaxes(List<Tax> taxes) {
        this.model = new TaxTableModel(taxes);
        this.setModel(this.model);

        // This runs after setModel because setModel rebuilds the columns that get sized here.
        ColumnVisibilityManager.autosizeAllColumns(this);
    }

    public List<Tax> getTaxes() {
        return this.model.getTaxes();
    }
}
