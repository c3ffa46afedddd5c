package com.branolio.common.swing;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Helper class for managing busy cursors.
 */
public class BusyCursor {

  /**
   * Private constructor so that no instances of the class can be created.
   */
  private BusyCursor() {
  }

  /**
   * Display the busy cursor for the top level ancestor of the given component.
   * 
   * @param component
   *          a component that will be used to obtain the top level ancestor.
   */
  public static void showWaitCursor(final JComponent component) {
    // The top-level ancestor must be a RootPaneContainer such as a JFrame or JDialog; a component
    // not yet in a window has none, and the call fails.
    RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
    root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    root.getGlassPane().setVisible(true);
  }

  /**
   * Display the default cursor for the top level ancestor of the given
   * component.
   * 
   * @param component
   *          a component that will be used to obtain the top level ancestor.
   */
  public static void hideWaitCursor(final JComponent component) {
    // Calls are not counted, so one hide undoes any number of shows.
    RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
    root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    root.getGlassPane().setVisible(false);
  }

}
