/*
 * The JGoodies Plastic XP look and feel, marked light. Its theme binds a popup combo UI for date
 * pickers and sets the mini view, table stripe and search field defaults.
 */
package com.branolio.util.lookandfeel;

import com.branolio.util.laf.combo.PopupComboBoxUI;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;

public class PlasticLaf extends LafDescriptor {

    public PlasticLaf() {
        super("Plastic", "com.jgoodies.looks.plastic.PlasticXPLookAndFeel", false);
    }

    @Override
    public void applyTheme() {
        // This literal equals the class name passed to the constructor, so the date combo UI is
        // registered for this same look and feel.
        BasicDatePickerUI.registerDateComboBoxUI("com.jgoodies.looks.plastic.PlasticXPLookAndFeel", PopupComboBoxUI.class);

        UIManager.put("MiniView.windowButtonInsets", new Insets(0, 1, 0, 1));
        UIManager.put("MiniView.windowButtonOpaque", Boolean.TRUE);
        UIManager.put("Table.alternateRowColor", new Color(235, 239, 249));
        UIManager.put("SearchField.border", null);
    }
}
