/*
 * Renders clients in a Swing list or combo box by name, after the default renderer has set colours
 * and selection state.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ClientCellRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null entry stands for no client chosen and shows a localized placeholder instead of an
        // empty cell.
        if (value != null) {
            setText(((Client) value).getName());
        } else {
            setText(I18nSupport.getString("client.selection.none"));
        }
        return comp;
    }
}
