/*
 * Renders each Currency in a list as its ISO code followed by its display name in parentheses,
 * localized for the application's configured language. The base renderer keeps the colors and
 * selection look, and only the text is replaced.
 */
package com.branolio.ui.invoice;

import com.branolio.common.settings.AppSettings;

import java.awt.Component;
import java.util.Currency;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders a currency in a list of currencies.
 * 
 */
class CurrencyCellRenderer extends DefaultListCellRenderer {
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, 
			boolean isSelected, boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The base renderer returns itself, which is a JLabel, so this branch normally runs.
		if (component instanceof JLabel) {
			JLabel label = (JLabel) component;
			Currency currency = (Currency) value;
			label.setText(currency.getCurrencyCode() + " (" + 
					currency.getDisplayName(
							AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language)) + ")");
		}
		return component;
	}
}
