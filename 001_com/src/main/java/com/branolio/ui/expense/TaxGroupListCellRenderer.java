/*
 * Renders a tax group in a list as its tax rules joined by spaces, or as a localized none text for
 * a null entry.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class TaxGroupListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Only a JLabel result has its text replaced; otherwise the default renderer's own text is
        // kept.
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            TaxGroup taxGroup = (TaxGroup) value;
            if (taxGroup == null) {
                label.setText(I18nSupport.getString("taxgroup.none"));
            } else {
                StringBuffer taxGroupStringBuffer = new StringBuffer();
                // Each rule is followed by a space, so a group with two taxes yields "rule1 rule2
                // " with a trailing space, and a group with no taxes yields an empty label.
                for (Tax tax : taxGroup.getTaxes()) {
                    taxGroupStringBuffer.append(taxGroup.getTaxRule(tax)).append(" ");
                }
                label.setText(taxGroupStringBuffer.toString());
            }
        }

        return component;
    }
}
