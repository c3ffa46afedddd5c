/*
 * Shows each client in a list or combo box by its name, and shows a localized placeholder text
 * from the key client.selection.none for a null entry. The superclass call first sets up colors,
 * border and selection state, and only the text is replaced afterwards.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders clients in lists, or a placeholder text when there is none.
 */
class ClientListCellRenderer extends DefaultListCellRenderer
{
    
    /**
     * Renders a client.
     */
    @Override
    public Component getListCellRendererComponent (JList list, Object object, int index, boolean isSelected, boolean isFocused)
    {
        Component comp = super.getListCellRendererComponent(list, object, index, isSelected, isFocused);
        if (object != null)
        {
            setText(((Client) object).getName());
        }
        else
        {
            setText(I18nSupport.getString( "client.selection.none"));
        }
        return comp;
    }
    
}
