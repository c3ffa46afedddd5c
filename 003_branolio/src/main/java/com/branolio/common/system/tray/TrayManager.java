/*
 * A lazily created singleton around one `java.awt.TrayIcon`. `attachToTray` must come first: it
 * creates the icon, sets the popup, and adds a press listener. That listener calls `onActivate` on
 * each top-level `ClickableMenu` in the popup before the menu opens. Every other method returns at
 * once when the system tray is unsupported, which is checked by reflection on each call. Most of
 * them also do nothing while no icon is attached. `show` and `hide` add and remove the icon in the
 * system tray and print exceptions instead of throwing them.
 */
package com.branolio.common.system.tray;

import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;

/**
 * Wrapper for {@link SystemTray} which does nothing if not available on the underlying OS.
 */
public class TrayManager {
	
    private static TrayManager instance;
    /**
     * Null until `attachToTray`; each call replaces it with a new icon that has none of the
     * earlier listeners.
     */
    public TrayIcon trayIcon;
    /**
     * Mapped to `TrayIcon.MessageType` in `showMessage`; NONE and any unmatched value give
     * `MessageType.NONE`.
     */
    public enum MessageLevel { NONE, INFO, ERROR, WARNING };

    private TrayManager() {
    }
    
	public void attachToTray(PopupMenu menu, Image image) {
		this.trayIcon = new TrayIcon(image);
		this.trayIcon.setPopupMenu(menu);
        // With auto-size off, the image is drawn at its own size and cropped if it is larger than
        // the tray slot.
        this.trayIcon.setImageAutoSize(false);
        
        // Let clickable menus in the popup react when the icon is pressed
        this.trayIcon.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				// The popup is read when the press happens, so after `hide` sets it to null the
				// listener returns at once.
				Menu menu = trayIcon.getPopupMenu();
				if (menu == null) return;
            	// Only direct items are visited; a `ClickableMenu` nested inside a submenu gets no
            	// `onActivate` call.
            	for (int i = 0; i < menu.getItemCount(); i++) {
            		MenuItem item = menu.getItem(i);
					if (item instanceof ClickableMenu) {
						((ClickableMenu)item).onActivate();
            		}
            	}
			}
		});
	}

    public static TrayManager getInstance() {
        if (instance == null) {
            // Creation is lazy; the private constructor makes this the only way to get an
            // instance.
            instance = new TrayManager();
        }
        return instance;
    }
    
    public static boolean isSupported() {
    	
        boolean supported = false;
        
		// look up SystemTray.isSupported() reflectively
		try {
			// Any failure in the lookup or the call, such as a missing class or method, is
			// swallowed and leaves the result false.
			Class<?> clazz = Class.forName("java.awt.SystemTray");
			Method method = clazz.getDeclaredMethod("isSupported", (Class[])null);
			Object result = method.invoke((Object)null, (Object[])null);
			// An unsupported tray or a non-Boolean result both leave the result false.
			if (result != null && result instanceof Boolean) {
				supported = ((Boolean)result).booleanValue();
			}
		}
		catch (Exception e) {
		}
		
    	return supported;
    }

    public void show() {
    	if (!isSupported()) {
    		return;
    	}
    	try {
            SystemTray tray = SystemTray.getSystemTray();
            // Adding an icon that is already in the tray throws, and the exception is printed
            // here, so calling `show` twice only logs a stack trace.
            tray.add(this.trayIcon);
        }
    	catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hide() {
    	if (!isSupported()) {
    		return;
    	}
    	try {
    		// The popup is cleared before removal, so a later `show` re-adds the icon without a
    		// menu unless `attachToTray` runs again.
    		this.trayIcon.setPopupMenu(null);
    		
    		SystemTray tray = SystemTray.getSystemTray();
            tray.remove(this.trayIcon);
        }
    	catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void setImage(Image image) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		// Without an attached icon the image is dropped, not kept for a later attach.
    		this.trayIcon.setImage(image);
    	}
    }
    
    public void setToolTip(String tip) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		this.trayIcon.setToolTip(tip);
    	}
    }
    
    public void showMessage(String caption, String text, MessageLevel level) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		// Example: level INFO gives `MessageType.INFO`; NONE matches no branch and keeps the
    		// default.
    		TrayIcon.MessageType msgType = TrayIcon.MessageType.NONE;
    		if (level.equals(MessageLevel.INFO)) msgType = TrayIcon.MessageType.INFO;
    		else if (level.equals(MessageLevel.WARNING)) msgType = TrayIcon.MessageType.WARNING;
    		else if (level.equals(MessageLevel.ERROR)) msgType = TrayIcon.MessageType.ERROR;
    		this.trayIcon.displayMessage(caption, text, msgType);
    	}
    }
    
    /**
     * Listeners passed before `attachToTray` are dropped, not queued, and the same holds for the
     * other add and remove methods below.
     */
    public void addActionListener(ActionListener listener) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		this.trayIcon.addActionListener(listener);
    	}
    }
    
    public void removeActionListener(ActionListener listener) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		this.trayIcon.removeActionListener(listener);
    	}
    }
    
    public void addMouseListener(MouseListener listener) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		this.trayIcon.addMouseListener(listener);
    	}
    }
    
    public void removeMouseListener(MouseListener listener) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		this.trayIcon.removeMouseListener(listener);
    	}
    }
    
    public void addMouseMotionListener(MouseMotionListener listener) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		this.trayIcon.addMouseMotionListener(listener);
    	}
    }
    
    public void removeMouseMotionListener(MouseMotionListener listener) {
    	if (!isSupported()) {
    		return;
    	}
    	if (this.trayIcon != null) {
    		this.trayIcon.removeMouseMotionListener(listener);
    	}
    }
}
