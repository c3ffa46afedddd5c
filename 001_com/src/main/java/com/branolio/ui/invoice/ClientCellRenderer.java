package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Displays the name of a client in a list cell, or a "none" text when no
 * client is given.
 */
class ClientCellRenderer extends DefaultListCellRenderer {
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass call sets up the colours and border first. The text is replaced
		// afterwards.
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Any value other than null must be a Client, or the cast throws.
		if (value != null) {
			setText(((Client) value).getName());
		} else {
			setText(I18nSupport.getString("client.selection.none"));
		}
		return component;
	}
}
