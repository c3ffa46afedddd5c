/*
 * The Nimbus look and feel, marked light. Its theme maps Nimbus state colours onto generic keys
 * and sets the mini view, table stripe and search field defaults.
 */
package com.branolio.util.lookandfeel;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;

public class NimbusLaf extends LafDescriptor {

    public NimbusLaf() {
        super("Nimbus", "javax.swing.plaf.nimbus.NimbusLookAndFeel", false);
    }

    @Override
    public void applyTheme() {
        // Nimbus stores selection colours under state keys such as List[Selected].textForeground.
        // Copying them to the generic selection keys gives code that reads those keys the Nimbus
        // colours.
        UIManager.put("List.selectionForeground", UIManager.get("List[Selected].textForeground"));
        UIManager.put("List.selectionBackground", UIManager.get("List[Selected].textBackground"));
        UIManager.put("Table.selectionForeground", UIManager.get("Table[Enabled+Selected].textForeground"));
        UIManager.put("Table.selectionBackground", UIManager.get("Table[Enabled+Selected].textBackground"));
        UIManager.put("MiniView.windowButtonInsets", new Insets(0, 0, 0, 0));
        UIManager.put("Table.alternateRowColor", new Color(235, 239, 249));
        UIManager.put("SearchField.border", null);
    }
}
