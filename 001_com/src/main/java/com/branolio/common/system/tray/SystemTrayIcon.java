/*
 * Wraps one AWT TrayIcon in a lazily created singleton. init must run before show, since it builds
 * the icon, attaches the popup menu and adds a mouse listener that, on each press, calls
 * onActivate on the menu's top-level ClickableMenu items. Setters and listener methods do nothing
 * when the platform has no system tray or the icon has not been built yet.
 */
package com.branolio.common.system.tray;

import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.TrayIcon.MessageType;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class SystemTrayIcon {
	
    public static enum BalloonType {
        NONE, INFO, ERROR, WARNING 
    }
    
    private static SystemTrayIcon instance;
    /**
     * Null until init runs; public, so callers can reach the TrayIcon directly.
     */
    public TrayIcon trayIcon;
        
    private SystemTrayIcon() {
    }

	public void init(final PopupMenu popupMenu, Image image) {
    	trayIcon = new TrayIcon(image);
    	trayIcon.setPopupMenu(popupMenu);
    	// The image is shown at its own size rather than scaled to the tray slot.
    	trayIcon.setImageAutoSize(false);
    	// Refresh the tray menu items each time the icon is pressed
    	trayIcon.addMouseListener(new MouseAdapter() {
    		@Override
    		public void mousePressed(MouseEvent e) {
    			// Only top-level items are refreshed. ClickableMenu entries nested inside submenus
    			// are not visited.
    			Menu menu = trayIcon.getPopupMenu();
    			// hide sets the popup menu to null, so a press after that finds no menu.
    			if (menu == null) return;
    			for (int i=0; i<menu.getItemCount(); i++) {
    				MenuItem m = menu.getItem(i);
    				if (m instanceof ClickableMenu) {
    					((ClickableMenu) m).onActivate();
    				}
    			}
    		}
    	});
    }
    
    /**
     * Created on the first call; later calls return the same object, whose icon stays null until
     * init.
     */
    public static SystemTrayIcon getInstance() {
        if (instance == null) {
            instance = new SystemTrayIcon();
        }
        return instance;
    }
 
    public static boolean isSupported() {
        return SystemTray.isSupported();
    }

    public void show() {
    	if (!isSupported()) return;
        try {
            // Failures such as a missing icon or a tray error are printed, not thrown, so callers
            // cannot tell whether the icon appeared.
            SystemTray.getSystemTray().add(trayIcon);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    public void hide() {
    	if (!isSupported()) return;
    	try {
    		// The menu is detached before removal, so showing the same icon again later displays
    		// it without a menu.
    		trayIcon.setPopupMenu(null);
	    	SystemTray.getSystemTray().remove(trayIcon);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void setImage(Image image) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.setImage(image);
    }
    
    public void setToolTip(String toolTip) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.setToolTip(toolTip);
    }
    
    public void showMessage(String title, String message, BalloonType balloonType) {
    	if (!isSupported()) return;
        if (trayIcon != null) {
            MessageType messageType = MessageType.NONE;
            // balloonType must not be null; NONE keeps the MessageType.NONE default.
            if (balloonType.equals(BalloonType.INFO)) messageType = MessageType.INFO;
            else if (balloonType.equals(BalloonType.WARNING)) messageType = MessageType.WARNING;
            else if (balloonType.equals(BalloonType.ERROR)) messageType = MessageType.ERROR;
            trayIcon.displayMessage(title, message, messageType);
        }        
    }
    
    /**
     * Listeners passed before init are dropped, not queued, because trayIcon is still null.
     */
    public void addActionListener(ActionListener listener) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.removeActionListener(listener);
    }

    public void addMouseListener(MouseListener listener) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.addMouseListener(listener);
    }

    public void removeMouseListener(MouseListener listener) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.removeMouseListener(listener);
    }

    public void addMouseMotionListener(MouseMotionListener listener) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.addMouseMotionListener(listener);
    }

    public void removeMouseMotionListener(MouseMotionListener listener) {
    	if (!isSupported()) return;
        if (trayIcon != null) trayIcon.removeMouseMotionListener(listener);
    }
    
}
