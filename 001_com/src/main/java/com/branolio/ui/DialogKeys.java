/*
 * Shared window keys; ViewSwitcher finds the main window through dialogKey.
 */
package com.branolio.ui;
import com.branolio.common.swing.toolbar.WindowKey;



public class DialogKeys {
	public static WindowKey frameKey = new WindowKey();
	public static WindowKey dialogKey = new WindowKey();
}
