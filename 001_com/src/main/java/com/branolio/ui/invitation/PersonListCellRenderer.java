package com.branolio.ui.invitation;

import com.branolio.data.Person;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a person's information in a list cell.
 */
class PersonListCellRenderer extends DefaultListCellRenderer {

    /**
     * Obtains a renderer component to draw a person's information. 
     */
    @Override
    public Component getListCellRendererComponent (
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

        // The superclass sets colours, font and focus state; only the text is replaced below.
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
        if (value != null) {
        	// Every non-null value must be a Person or this cast throws; a null value keeps the
        	// superclass text.
        	Person person = (Person)value;
        	setText(person.getName());
        }
                                        
        return component;
    }
    
}
