/*
 * Chooses whether minimizing, closing, both or neither hide windows to the tray.
 */
package com.branolio.common.swing.toolbar;

public enum CloseMode {
	NONE,
	MINIMIZE,
	CLOSE,
	MINIMIZE_OR_CLOSE
}
