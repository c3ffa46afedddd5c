/*
 * Shows each currency in a list as its currency code followed by its display name in parentheses.
 * The name is localized to the application's configured language. The superclass call sets up the
 * label and its selection colors, and then only the text is replaced.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.config.AppSettings;

import java.awt.Component;
import java.util.Currency;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders currencies in lists with their code and display name.
 */
class CurrencyListCellRenderer extends DefaultListCellRenderer
{
    
    /**
     * Renders a currency.
     */
    @Override
    public Component getListCellRendererComponent (JList list, Object object, int index, boolean isSelected, boolean isFocused)
    {
        Component comp = super.getListCellRendererComponent(list, object, index, isSelected, isFocused);
        if (comp instanceof JLabel)
        {
            JLabel label = (JLabel) comp;
            Currency currency = (Currency) object;
            // For example, the euro shown with an English locale gives "EUR (Euro)".
            label.setText(currency.getCurrencyCode() + " (" + currency.getDisplayName(com.branolio.common.settings.AppSettings.getInstance().getLocale(AppSettings.language)) + ")");
        }
        return comp;
    }
    
}
