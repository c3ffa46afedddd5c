package com.branolio.ui;

import com.branolio.common.swing.toolbar.WindowKey;

/**
 * Shared window keys; the fields are public and non-final, so reassigning one affects every user.
 * They are the keys of DialogKeys under their 3.1 names: secondary is the main window, primary
 * the mini timer window.
 */
public class ToolbarActions {
    public static WindowKey primary = DialogKeys.frameKey;
    public static WindowKey secondary = DialogKeys.dialogKey;
}
