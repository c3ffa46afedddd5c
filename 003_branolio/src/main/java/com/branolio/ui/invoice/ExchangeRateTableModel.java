/*
 * Presents a list of exchange rates as two columns, the currency pair as text and the rate as a
 * BigDecimal; only the rate can be edited. Edits write straight into the ExchangeRate objects of
 * the held list, so the list returned by getRates shows them.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.ExchangeRate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for exchange rates.
 */
class ExchangeRateTableModel extends AbstractTableModel {

    /**
     * Resolved once when the class loads, so the headers keep the language that was active then.
     */
    private static String[] columnNames = new String[]{I18nSupport.getString("currency.exchange.pair"), I18nSupport.getString("currency.exchange.rate")};
    private static Class<?>[] columnClasses = new Class[]{String.class, BigDecimal.class};

    private List<ExchangeRate> rates = new ArrayList<ExchangeRate>();

    public ExchangeRateTableModel() {
    }

    public void setRates(List<ExchangeRate> list) {
        // Keeps the given list itself, not a copy.
        this.rates = list;
        fireTableDataChanged();
    }

    public List<ExchangeRate> getRates() {
        return rates;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    public int getRowCount() {
        return rates.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            ExchangeRate e = rates.get(rowIndex);
            // The edited value is parsed from its text, for example "1.25" becomes 1.25. Text that
            // is not a number throws NumberFormatException, and the rate stays unchanged.
            e.setRate(new BigDecimal(aValue.toString()));

            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ExchangeRate rate = rates.get(rowIndex);
        if (columnIndex == 0) {
            // Joins source and target with a slash, for example EUR and USD give EUR/USD.
            return rate.getSource() + "/" + rate.getTarget();
        } else if (columnIndex == 1) {
            return rate.getRate();
        }

        return "-";
    }

}
