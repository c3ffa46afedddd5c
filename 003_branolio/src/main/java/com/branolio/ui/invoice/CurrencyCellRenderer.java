/*
 * Shows each currency in a list as its code followed by a description in parentheses. The
 * description is looked up from the shared currency list, and the text is written over the default
 * list rendering.
 */
package com.branolio.ui.invoice;

import com.branolio.common.money.CurrencyList;

import java.awt.Component;
import java.util.Currency;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Muestra las divisas con su código y descripción
 *
 */
class CurrencyCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The text is replaced after the call to super, so the selection colours it set are kept.
        // For example, the euro shows as EUR followed by its description in parentheses.
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            Currency currency = (Currency) value;
            label.setText(currency.getCurrencyCode() + " (" + CurrencyList.getInstance().getDescription(currency) + ")");
        }
        return comp;
    }
}
