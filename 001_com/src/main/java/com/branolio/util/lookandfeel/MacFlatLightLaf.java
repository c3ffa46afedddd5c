/*
 * A light macOS FlatLaf theme. Because it writes after super.applyTheme, it keeps the FlatLafBase
 * overrides but shrinks the mini view button insets from 2 to 1 pixel.
 */
package com.branolio.util.lookandfeel;

import java.awt.Insets;

import javax.swing.UIManager;

public class MacFlatLightLaf extends FlatLafBase {

    public MacFlatLightLaf() {
        super("Flat Light (macOS)", "com.formdev.flatlaf.themes.FlatMacLightLaf", false);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        UIManager.put("MiniView.windowButtonInsets", new Insets(1, 1, 1, 1));
    }
}
