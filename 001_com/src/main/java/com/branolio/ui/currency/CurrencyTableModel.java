/*
 * Read-only two-column table model over a caller-supplied currency list: column 0 holds the
 * Currency itself, column 1 its display name in the configured locale. The list is kept by
 * reference, so additions and removals here change the caller's list, and getCurrencies returns
 * that same list.
 */
package com.branolio.ui.currency;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;

import java.util.Currency;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CurrencyTableModel extends AbstractTableModel {

    /**
     * Headers are looked up once when the class loads, so a later language change does not alter
     * them.
     */
    private static String[] columnNames = {I18nSupport.getString("currency.code"),
            I18nSupport.getString("currency.name"),
    };

    private static Class<?>[] columnClasses = {
            Currency.class,
            String.class
    };


    private List<Currency> currencies;

    public CurrencyTableModel(List<Currency> currencies) {
        this.currencies = currencies;
    }

    public void addCurrency(Currency currency) {
        currencies.add(currency);
        // Notifies the row just appended: with three currencies the new one lands at index 3.
        int rowIndex = currencies.size();
        fireTableRowsInserted(rowIndex-1, rowIndex-1);
    }

    public void removeCurrency(int rowIndex) {
        Currency currency =getCurrencyAt(rowIndex);
        // Removes by value, then reports the row index the caller passed.
        currencies.remove( currency );
        fireTableRowsDeleted(rowIndex, rowIndex);
    }
    
    public Currency getCurrencyAt(int rowIndex) {
        return currencies.get(rowIndex);
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    /**
     * Methods required by AbstractTableModel
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return columnClasses[col];
    }

    @Override
    public int getRowCount() {
        if ( currencies == null )
            return 0;
        return currencies.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        Currency currency = getCurrencyAt(row);

        if (col == 0) {
            return currency;
        } else if (col == 1) {
            return currency.getDisplayName(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language));
        } else {
            return "-";
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
}
