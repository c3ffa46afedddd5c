/*
 * Shows the configured currency list through a CurrencyTableModel and keeps the Money class in
 * step with it. Each add, remove and setCurrencies call republishes the list, and each default
 * change goes to Money.setDefaultCurrency. setCurrencies must be called first, since the model is
 * null until then. View rows are mapped to model rows before any lookup, so sorting the table does
 * not change which currency is affected.
 */
package com.branolio.ui.currency;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Currency;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table of the configured currencies, showing the default one in bold.
 */
public class CurrencyTable extends StripedTable {

    private CurrencyTableModel model;

    /**
     * Drawn in bold with a default suffix; null means no row is marked.
     */
    private Currency defaultCurrency;

    public CurrencyTable() {
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setPreferredScrollableViewportSize(new Dimension(400, 100));
        setDefaultRenderer(Currency.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // The renderer instance is shared by every cell, so alignment and a plain font are
                // reset each time; without the reset a bold font would carry over to the following
                // rows.
                setHorizontalAlignment(SwingConstants.LEFT);
                setFont(getFont().deriveFont(Font.PLAIN));

                if ( value != null ) {
                    if ( value.equals( defaultCurrency) ) {
                        setFont(getFont().deriveFont(Font.BOLD));
                        setText( ((Currency)value).getCurrencyCode() + " (" + I18nSupport.getString("common.text.default") + ")" );
                    } else
                        setText( ((Currency)value).getCurrencyCode() );
                } else
                    setText("-");
            }
        });
    }

    public void addCurrency(Currency currency) {
        model.addCurrency(currency);
        Money.setCurrencyList( getCurrencies() );
        ColumnVisibilityManager.autosizeColumn(this, 0);
    }

    /**
     * -1, which JTable reports when no row is selected, is ignored.
     */
    public void removeCurrency(int index) {
        if ( index == -1 )
            return;
        // The currency is read before removal because afterwards the same index points at a
        // different row.
        Currency currency = getCurrencyAt( index );
        model.removeCurrency( convertRowIndexToModel(index));
        Money.setCurrencyList( getCurrencies() );

        // The removed currency was the default one: the first remaining one takes its place
        if ( currency.equals(defaultCurrency) )
            setDefaultCurrency( getCurrencyAt(0) );
        ColumnVisibilityManager.autosizeColumn(this, 0);
    }

    public void makeDefaultCurrency(int index) {
        if ( index == -1 )
            return;
        setDefaultCurrency( getCurrencyAt(index) );
    }

    public void setDefaultCurrency(Currency currency) {
        defaultCurrency = currency;
        Money.setDefaultCurrency(currency);
        repaint();
    }

    public Currency getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setCurrencies(List<Currency> currencies) {
        model = new CurrencyTableModel(currencies);
        setModel(model);
        Money.setCurrencyList( getCurrencies() );
        ColumnVisibilityManager.autosizeColumn(this, 0);
    }

    public List<Currency> getCurrencies() {
        return model.getCurrencies();
    }

    private Currency getCurrencyAt(int tableRow) {
        return model.getCurrencyAt( convertRowIndexToModel(tableRow) );
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        // Applies the bold font after the column's renderer has run, which also covers columns
        // such as the name column that use other renderers.
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        
        Currency currency = getCurrencyAt(rowIndex);
        if ( currency != null ) {
            if ( currency.equals(defaultCurrency) ) 
                c.setFont( c.getFont().deriveFont(Font.BOLD) );
        }
        return c;
    }        
    
}
