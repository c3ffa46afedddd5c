/*
 * Draws tax groups in a list or combo box. The default renderer sets colours and selection first,
 * then the text is replaced by the group's toString, or by the localized "taxes.none" text for a
 * null entry.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaxGroup;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class TaxGroupCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (component instanceof JLabel) {
			JLabel label = (JLabel) component;
			TaxGroup taxGroup = (TaxGroup) value;
			
			if (taxGroup == null) {
				label.setText(I18nSupport.getString("taxes.none"));
			}
			else {
				label.setText(taxGroup.toString());
			}
		}
		return component;
	}
}
