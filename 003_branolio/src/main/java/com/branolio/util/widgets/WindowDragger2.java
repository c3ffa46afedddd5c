/*
 * Lets a window be dragged by pressing anywhere on it. install attaches one shared dragger per
 * window as both mouse and motion listener, and mousePressed records where the press happened.
 * mouseDragged then moves the window so that the pressed point stays under the cursor.
 */
package com.branolio.util.widgets;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.MouseInputAdapter;

/**
 * Drag a window from anywhere on it.
 */
public class WindowDragger2 extends MouseInputAdapter {
    
    private Point lastLocation;
    private MouseEvent pressEvent;
    private Window window;
    
    private WindowDragger2(Window window) {
        this.window = window;
    }
    
    /**
     * One dragger per window. Uninstall removes the map entry, so a later install creates a new
     * dragger.
     */
    private static Map<Window, WindowDragger2> draggers = new HashMap<Window, WindowDragger2>();
    
    public static void install(Window window) {
        WindowDragger2 dragger = null;
        if (!draggers.containsKey(window)) {
            dragger = new WindowDragger2(window);
            draggers.put(window, dragger);
        } else {
            dragger = draggers.get(window);
        }
        window.addMouseListener(dragger);
        window.addMouseMotionListener(dragger);
    }
    
    public static void uninstall(Window window) {
        if (draggers.containsKey(window)) {
            WindowDragger2 dragger = draggers.remove(window);
            window.removeMouseListener(dragger);
            window.removeMouseMotionListener(dragger);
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
        // getLocation fills the existing Point and allocates one only on the first drag.
        lastLocation = window.getLocation(lastLocation);
        // Event coordinates are relative to the window, so the offset from the press point is
        // added to the current location. With the window at (100, 100), a press at (10, 10) and a
        // drag at (15, 12), the window moves to (105, 102).
        int x = lastLocation.x - pressEvent.getX() + e.getX();
        int y = lastLocation.y - pressEvent.getY() + e.getY();
        window.setLocation(x, y);
    }
}
