/*
 * Routes close and minimize for the application's frames through one shared listener, choosing
 * between hiding to the tray, hiding on Mac OS X and running a close handler. Frames are kept by
 * WindowKey, and a current key picks the frame that the no-argument calls act on. The tray flag
 * and CloseMode together decide whether a close or a minimize also hides the window. The single
 * instance is made on first use.
 */
package com.branolio.common.swing.toolbar;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.system.DesktopUtils;

import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.commons.lang.SystemUtils;

/**
 * <b>WindowManager</b> takes care of the "close" and "iconify" bindings in all the application windows. If the user has
 * selected to minimize to tray then it will minimize to tray instead of iconifying or closing.
 */
public class WindowManager {

	private static WindowManager instance;
	private Map<WindowKey, JFrame> frames;
	private WindowKey currentKey;
	private boolean minimizeToTray;
	private CloseMode closeMode;
	private ActionListener closeHandler;

	/**
	 * One listener is shared by all registered frames and acts on the window that raised the
	 * event.
	 */
	private WindowListener windowListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			onClosing((JFrame) e.getWindow());
		}

		public void windowIconified(WindowEvent e) {
			onIconified((JFrame) e.getWindow());
		}

	};

	public static WindowManager getInstance() {
		if (instance == null) {
			instance = new WindowManager();
		}
		return instance;
	}

	/**
	 * The same single instance; callers that ask for the active window's manager get it here.
	 */
	public static WindowManager getActiveWindow() {
		return getInstance();
	}

	private WindowManager() {
		frames = new HashMap<WindowKey, JFrame>();
		currentKey = null;
		minimizeToTray = false;
		closeMode = CloseMode.NONE;
	}

	/**
	 * With close set to do nothing, closing the frame has no effect except what onClosing does.
	 * Registering a key again replaces its frame in the map.
	 */
	public void register(WindowKey key, JFrame frame) {
		frames.put(key, frame);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(windowListener);
	}

	public void registerWindow(WindowKey key, JFrame frame) {
		register(key, frame);
	}

	public void unregister(WindowKey key) {
		// The key must be registered: remove returns the frame so its listener can be detached.
		frames.remove(key).removeWindowListener(windowListener);
	}

	public JFrame getFrame(WindowKey key) {
		// A null key gives null, so no-argument calls made before a current key is set get no
		// frame.
		if (key != null) {
			return frames.get(key);
		}
		return null;
	}

	public JFrame findFrame(WindowKey key) {
		return getFrame(key);
	}

	public JFrame getWindow(WindowKey key) {
		return getFrame(key);
	}

	public void setActiveKey(WindowKey key) {
		setCurrentKey(key);
	}

	public void setMainWindow(WindowKey key) {
		setCurrentKey(key);
	}

	public void setCurrentKey(WindowKey key) {
		currentKey = key;
	}

	public WindowKey getCurrentKey() {
		return currentKey;
	}

	public WindowKey getActiveKey() {
		return currentKey;
	}

	public JFrame getCurrentFrame() {
		return getFrame(currentKey);
	}

	public JFrame getActiveFrame() {
		return getCurrentFrame();
	}

	public JFrame getMainWindow() {
		return getCurrentFrame();
	}

	public void setMinimizeToTray(boolean minimizeToTray) {
		this.minimizeToTray = minimizeToTray;
	}

	public boolean isMinimizeToTray() {
		return minimizeToTray;
	}

	public void setCloseMode(CloseMode closeMode) {
		this.closeMode = closeMode;
	}

	public CloseMode getCloseMode() {
		return closeMode;
	}

	public void onIconified() {
		onIconified(getCurrentFrame());
	}

	private void onIconified(JFrame frame) {
		// A tray setting with MINIMIZE or MINIMIZE_OR_CLOSE also hides the frame after iconifying
		// it; otherwise it is only iconified.
		if (minimizeToTray && (closeMode.equals(CloseMode.MINIMIZE) || closeMode.equals(CloseMode.MINIMIZE_OR_CLOSE))) {
			frame.setState(JFrame.ICONIFIED);
			frame.setVisible(false);
		} else {
			frame.setState(JFrame.ICONIFIED);
		}
	}

	public void minimize() {
		onIconified();
	}

	public void minimizeMainWindow() {
		onIconified();
	}

	public void bringToFront() {
		// Acts on the current frame, not on the frame that raised an event.
		DesktopUtils.bringToFront(getInstance().getCurrentFrame());
	}

	public void activate() {
		bringToFront();
	}

	public void showMainWindow() {
		getCurrentFrame().setVisible(true);
		bringToFront();
	}

	public void handleClose() {
		onClosing();
	}

	public void onClosing() {
		onClosing(getCurrentFrame());
	}

	private void onClosing(JFrame frame) {
		// Mac OS X always just hides the frame. Elsewhere, tray mode with CLOSE or
		// MINIMIZE_OR_CLOSE iconifies and hides it, and otherwise the close handler runs. With no
		// handler set, nothing happens and the window stays open.
		if (SystemUtils.IS_OS_MAC_OSX) {
			// On Mac OS X the frame is only hidden
			frame.setVisible(false);
		} else if (minimizeToTray && (closeMode.equals(CloseMode.CLOSE) || closeMode.equals(CloseMode.MINIMIZE_OR_CLOSE))) {
			frame.setState(JFrame.ICONIFIED);
			frame.setVisible(false);
		} else {
			if (closeHandler != null) {
				closeHandler.actionPerformed(null);
			}
		}
	}

	public void setCloseHandler(BaseAction closeHandler) {
		this.closeHandler = closeHandler;
	}

	public void setCloseAction(BaseAction closeHandler) {
		this.closeHandler = closeHandler;
	}

	/**
	 * Takes any ActionListener; setCloseHandler and setCloseAction replace the same handler.
	 */
	public void setExitAction(ActionListener closeHandler) {
		this.closeHandler = closeHandler;
	}

}
