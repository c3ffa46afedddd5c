package com.branolio.ui;

import com.branolio.common.swing.toolbar.WindowKey;

/**
 * Shared window keys; the fields are public and non-final, so reassigning one affects every user.
 */
public class ToolbarActions {
    public static WindowKey primary = new WindowKey();
    public static WindowKey secondary = new WindowKey();
}
