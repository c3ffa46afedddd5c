/*
 * Fills a text field with a template column placeholder whenever the selection of the combo box it
 * listens to changes, and empties the field when nothing is selected.
 */
package com.branolio.ui.thirdparty.timesheet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class ColumnInsertListener implements ItemListener {
    private JTextField textField;

    public ColumnInsertListener(JTextField textField) {
        this.textField = textField;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Object item = ((JComboBox)e.getSource()).getSelectedItem();
        if (item == null) {
            textField.setText("");
        }
        else {
            textField.setText(toColumnReference(item.toString()));
        }
    }
    
    /**
     * For the title Hours this yields ${column("Hours")}.
     */
    private static String toColumnReference(String title) {
        return "${column(\"" + title + "\")}";
    }
}
