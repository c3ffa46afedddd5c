package com.branolio.common.swing;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Utility methods to manage mouse cursors.
 */
public class CursorUtils
{
    private CursorUtils()
    {
    }

    /**
     * Displays the waiting cursor for the specified component.
     *
     * @param    component    base component to get the parent root pane.
     */
    public static void showWaitCursor(JComponent component)
    {
        // The component must already be inside a window whose top-level ancestor is a
        // RootPaneContainer; otherwise the cast or the next call fails.
        RootPaneContainer rootContainer = (RootPaneContainer)component.getTopLevelAncestor();
        rootContainer.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // A visible glass pane covers the whole content, so the wait cursor shows wherever the
        // pointer is.
        rootContainer.getGlassPane().setVisible(true);
    }

    /**
     * Hides the waiting cursor for the specified component.
     *
     * @param    component    base component to get the parent root pane.
     */
    public static void hideWaitCursor(JComponent component)
    {
        RootPaneContainer rootContainer = (RootPaneContainer)component.getTopLevelAncestor();
        rootContainer.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Hidden again so the content's own cursors apply.
        rootContainer.getGlassPane().setVisible(false);
    }
}
