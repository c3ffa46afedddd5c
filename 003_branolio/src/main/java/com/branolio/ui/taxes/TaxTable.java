/*
 * Single-column table of taxes backed by a TaxTableModel. setTaxes installs a new model around the
 * given list, and the other methods forward to whichever model is current.
 */
package com.branolio.ui.taxes;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Tax;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

public class TaxTable extends StripedTable {
    private TaxTableModel model;

    public TaxTable() {
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setTaxes(new ArrayList<Tax>());
        setPreferredScrollableViewportSize(new Dimension(400, 100));
        registerRenderers();
    }

    private void registerRenderers() {
        setDefaultRenderer(Tax.class, new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                // A tax renders as its toString text, and null renders as an empty cell.
                setText(value == null ? "" : ((Tax) value).toString());
            }
        });
    }

    public void addTax(Tax tax) {
        model.addTax(tax);
    }

    public void removeTax(int row) {
        model.removeTax(row);
    }

    public Tax getTax(int row) {
        return model.getTax(row);
    }

    public void setTaxes(List<Tax> taxes) {
        // The model keeps the list itself, not a copy, so the caller's list and the table change
        // together.
        this.model = new TaxTableModel(taxes);
        setModel(model);
        TableColumnManager.autoSizeAllColumns(this);
    }

    /**
     * Returns that same live list.
     */
    public List<Tax> getTaxes() {
        return model.getTaxes();
    }

}
