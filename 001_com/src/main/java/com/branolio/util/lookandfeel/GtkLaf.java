/*
 * The GTK look and feel, marked light. Its theme zeroes the mini view button insets, makes that
 * button opaque, sets the standard row stripe and removes the search field border override.
 */
package com.branolio.util.lookandfeel;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;

public class GtkLaf extends LafDescriptor {

    public GtkLaf() {
        super("GTK", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", false);
    }

    @Override
    public void applyTheme() {
        UIManager.put("MiniView.windowButtonInsets", new Insets(0, 0, 0, 0));
        UIManager.put("MiniView.windowButtonOpaque", Boolean.TRUE);
        UIManager.put("Table.alternateRowColor", new Color(235, 239, 249));
        UIManager.put("SearchField.border", null);
    }
}
