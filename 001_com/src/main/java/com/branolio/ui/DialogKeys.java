package com.branolio.ui;

import com.branolio.common.swing.services.FrameKey;

/**
 * Shared keys for finding windows through WindowManager; ViewSwitcher locates the main frame with
 * dialogKey.
 */
public class DialogKeys {
	public static FrameKey frameKey = new FrameKey();
	public static FrameKey dialogKey = new FrameKey();
}
