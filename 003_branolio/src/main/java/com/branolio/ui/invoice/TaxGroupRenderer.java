/*
 * Renders tax groups in combo boxes, showing a localized none label for a null entry and the
 * group's toString otherwise.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaxGroup;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Supports displaying a Tax Group in combo boxes with null values.
 */
class TaxGroupRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index,
            isSelected, cellHasFocus);

        if (c instanceof JLabel) {
            JLabel label = (JLabel) c;
            // The cast assumes every non-null item is a TaxGroup; null, which a combo box passes
            // when nothing is selected, gets the taxgroup.none text.
            TaxGroup taxGroup = (TaxGroup) value;
            if (taxGroup == null) {
                label.setText(I18nSupport.getString("taxgroup.none"));
            } else {
                label.setText(taxGroup.toString());
            }
        }
        return c;
    }
}
