/*
 * Lets the user move a window by dragging anywhere on it, for windows that lack a system frame.
 * install attaches the window's cached handler as both mouse and motion listener, and uninstall
 * detaches it. The press event is kept so that each drag moves the window by the cursor's offset
 * from that press.
 */
package com.branolio.util.dialogs;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.MouseInputAdapter;

/**
 *  The <code>WindowDragHandler</code> class is responsible for
 *  dragging the window which doesn't have a default frame of system window
 *  manager.
 */
public class WindowDragHandler extends MouseInputAdapter {
    private Point windowOrigin;

    private MouseEvent pressEvent;

    private Window window;

    private WindowDragHandler(Window window) {
        this.window = window;
    }

    /**
     * Holds one handler per window, reused across install and uninstall calls.
     */
    private static Map<Window, WindowDragHandler> windows = new HashMap<Window, WindowDragHandler>();

    public static void install(Window w) {
        WindowDragHandler dragger = null;
        if (!windows.containsKey(w)) {
            dragger = new WindowDragHandler(w);
            windows.put(w, dragger);
        } else {
            dragger = windows.get(w);
        }
        w.addMouseListener(dragger);
        w.addMouseMotionListener(dragger);
    }

    public static void uninstall(Window w) {
        if (windows.containsKey(w)) {
            WindowDragHandler dragger = windows.get(w);
            w.removeMouseListener(dragger);
            w.removeMouseMotionListener(dragger);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        pressEvent = e;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressEvent == null || e == null)
            return;
        // Reuses windowOrigin as the buffer that getLocation fills.
        windowOrigin = window.getLocation(windowOrigin);
        // Event coordinates are relative to the window, so the pressed point stays under the
        // cursor. For example, origin (100,100), a press at (10,5) and a drag at (30,8) move the
        // window to (120,103).
        int newX = windowOrigin.x - pressEvent.getX() + e.getX();
        int newY = windowOrigin.y - pressEvent.getY() + e.getY();
        window.setLocation(newX, newY);
    }
}
