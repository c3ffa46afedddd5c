/*
 * Read-only table model with one tax column over a list it shares with its caller. addTax and
 * removeTax change that list and fire the matching row events.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TaxTableModel extends AbstractTableModel {
    private static String[] columnNames = new String[] {
            I18nSupport.getString("tax")
    };

    private static Class[] columnClasses = new Class[] {
            Tax.class
    };

    private List<Tax> taxes;

    public TaxTableModel(List<Tax> taxes) {
        this.taxes = taxes;
    }

    public void addTax(Tax tax) {
        taxes.add(tax);
        // The new tax is the last row. With two taxes already present, size becomes 3 and row 2 is
        // reported as inserted.
        int size = taxes.size();
        fireTableRowsInserted(size-1, size-1);
    }

    public void removeTax(int row) {
        // Removes by index, so later rows shift up by one, and the event reports only the removed
        // row.
        taxes.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public Tax getTax(int row) {
        return taxes.get(row);
    }

    public List<Tax> getTaxes() {
        return taxes;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    public int getRowCount() {
        return taxes == null ? 0 : taxes.size();
    }

    public Object getValueAt(int row, int column) {
        Tax tax = getTax(row);
        if (column == 0) {
            return tax;
        }
        // Only column 0 is declared, so this value is returned only for an index beyond
        // getColumnCount.
        return "-";
    }

    /**
     * Does nothing, which matches isCellEditable refusing every cell.
     */
    public void setValueAt(Object value, int row, int column) {
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

}
