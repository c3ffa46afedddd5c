package com.branolio.common.swing.toolbar;

/**
 * A class used to identify which window is associated with a WindowManager entry.
 */
public class WindowKey {
}
