/*
 * A dark FlatLaf theme that inherits every override from FlatLafBase.
 */
package com.branolio.util.lookandfeel;

public class FlatDarkLaf extends FlatLafBase {

    public FlatDarkLaf() {
        super("Flat Dark", "com.formdev.flatlaf.FlatDarkLaf", true);
    }
}
