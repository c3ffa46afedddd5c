/*
 * A light FlatLaf theme that uses the shared FlatLafBase overrides.
 */
package com.branolio.util.lookandfeel;

public class FlatLightLaf extends FlatLafBase {

    public FlatLightLaf() {
        super("Flat Light", "com.formdev.flatlaf.FlatLightLaf", false);
    }
}
