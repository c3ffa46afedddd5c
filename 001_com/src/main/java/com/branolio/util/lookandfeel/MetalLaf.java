/*
 * The Metal look and feel, marked light. Its theme gives mini view buttons a 1-pixel bottom inset
 * and an opaque background, sets the standard row stripe and a grey for inactive text, and drops
 * the search field border override.
 */
package com.branolio.util.lookandfeel;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;

public class MetalLaf extends LafDescriptor {

    public MetalLaf() {
        super("Metal", "javax.swing.plaf.metal.MetalLookAndFeel", false);
    }

    @Override
    public void applyTheme() {
        UIManager.put("MiniView.windowButtonInsets", new Insets(0, 0, 1, 0));
        UIManager.put("MiniView.windowButtonOpaque", Boolean.TRUE);
        UIManager.put("Table.alternateRowColor", new Color(235, 239, 249));
        UIManager.put("textInactiveText", new Color(164, 164, 164));
        UIManager.put("SearchField.border", null);
    }
}
