/*
 * Table model that exposes a list of taxes as a single read-only column whose cells are the Tax
 * objects themselves. The mutators change the wrapped list in place and fire the matching row
 * event, so an attached table updates.
 */
package com.branolio.ui.tax;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TaxTableModel extends AbstractTableModel {

    /**
     * The header text is resolved once when the class loads, so it keeps the text of the locale
     * active at that time.
     */
    private static String[] columnNames = { I18nSupport.getString("tax") };
    /**
     * Declaring Tax as the column class lets a table pick a renderer registered for Tax.class.
     */
    private static Class<?> [] columnClasses = { Tax.class };
    // Variables
    private List<Tax> taxes;

    // Construction:

    public TaxTableModel(List<Tax> taxes) {
        this.taxes = taxes;
    }

    // Public methods:

    public void addTax(Tax tax) {
        this.taxes.add(tax);
        int rowCount = this.taxes.size();
        // The new row is the last index: growing from 3 to 4 taxes fires an insert for row 3 only.
        this.fireTableRowsInserted(rowCount - 1, rowCount - 1);
    }

    public void removeTax(int index) {
        // An index out of range throws from the list before any event fires.
        this.taxes.remove(index);
        this.fireTableRowsDeleted(index, index);
    }

    public Tax getTax(int index) {
        return this.taxes.get(index);
    }

    public List<Tax> getTaxes() {
        return this.taxes;
    }


    // Table model interface:

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public int getRowCount() {
        // A null list displays as an empty table.
        if (this.taxes == null)
            return 0;

        return this.taxes.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Tax tax = this.getTax(rowIndex);
        if (columnIndex == 0)
            return tax;
        return "-";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    /**
     * Together with the empty setValueAt, this keeps every cell read-only.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
}
