/*
 * Shared theme overrides for the FlatLaf variants. applyTheme reads colours from the freshly
 * installed FlatLaf defaults and derives the error colour, the table row stripe and the search
 * field border from them. Dark variants stripe relative to the table background, while light ones
 * use a fixed colour.
 */
package com.branolio.util.lookandfeel;

import com.branolio.util.combo.CustomComboBoxUI;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

public class FlatLafBase extends LafDescriptor {

    protected FlatLafBase(String name, String className, boolean isDark) {
        super(name, className, isDark);
    }

    @Override
    public void applyTheme() {
        UIManager.put("nb.errorColor", UIManager.getColor("Component.linkColor"));
        UIManager.put("MiniView.windowButtonInsets", new Insets(2, 2, 2, 2));
        if (isDark()) {
            Color defaultTableBackground = UIManager.getColor("Table.background");
            // Dark stripes are the table background darkened by 8 in each channel and fully
            // opaque; for example, a background of (60, 63, 65) gives (52, 55, 57).
            UIManager.put("Table.alternateRowColor", new Color(defaultTableBackground.getRed() - 8, defaultTableBackground.getGreen() - 8, defaultTableBackground.getBlue() - 8, 255));
        } else
            UIManager.put("Table.alternateRowColor", new Color(235, 239, 249));
        UIManager.put("SearchField.border", BorderFactory.createLineBorder(UIManager.getColor("Component.borderColor")));

        // Because this uses getClassName, each subclass binds the date picker combo UI to its own
        // look-and-feel class name.
        BasicDatePickerUI.registerDateComboBoxUI(getClassName(), CustomComboBoxUI.class);
    }
}
