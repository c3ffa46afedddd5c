/*
 * Persists a window's bounds in AppSettings under a given Setting and restores them later, using
 * the Setting's own value as the default rectangle.
 */
package com.branolio.util.dialogs;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.Setting;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Saves and restores window bounds.
 */
public class WindowBounds {

    /**
     * Saves on both close and hide, so one window can write its bounds more than once; each write
     * stores the bounds it has at that moment.
     */
    public static void saveBoundsOnClose(final Window window, final Setting setting) {
        window.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                saveBounds(window, setting);
            }
        });
        window.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                saveBounds(window, setting);
            }
        });
    }

    public static void saveBounds(Window window, Setting setting) {
        AppSettings.getInstance().setValue(setting, window.getBounds());
    }

    public static void restoreBounds(Window window, Setting setting) {
        Rectangle r = AppSettings.getInstance().getRectangle(setting);
        Rectangle defaultBounds = (Rectangle) setting.getValue();
        // Saved bounds equal to the default count as never saved. The window then gets the default
        // size and is placed relative to its owner, or centred on screen when the owner is null.
        if (r != null && !r.equals(defaultBounds)) {
            // Set saved bounds
            window.setBounds(r);
            
        } else {
            // Set default size and location relative to owner window
            window.setSize(defaultBounds.getSize());
            window.setLocationRelativeTo(window.getOwner());
        }
    }
}
