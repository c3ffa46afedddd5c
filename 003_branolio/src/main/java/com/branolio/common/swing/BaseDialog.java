package com.branolio.common.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

/**
 * Base dialog to promote basic features on any type of dialog.
 *
 */
@SuppressWarnings("serial")
public class BaseDialog extends JDialog {
	/**
	 * The check runs once at class load against the runtime name property.
	 */
	private static final boolean IS_OPEN_JDK = System.getProperty("java.runtime.name").indexOf("OpenJDK") != -1;
	
	protected BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		initDialog();
	}
	
	protected BaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		initDialog();
	}
	
	private void initDialog() {
		bindEscapeKey();
		// The window close button goes through cancel(), the same path as the key binding, so
		// subclasses override one place.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				BaseDialog.this.cancel();
			}
		});
	}
	
	/**
	 * Packs the dialog a second time when running on OpenJDK.
	 */
	@Override
	public void pack() {
		super.pack();
		if (IS_OPEN_JDK) {
			super.pack();			
		}
	}
	
	private void bindEscapeKey() {
		// WHEN_IN_FOCUSED_WINDOW makes the binding work whichever child of the dialog has focus.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();

	    // cancel the dialog when Esc (or the menu shortcut + W on Mac OS X) is released
		if (SystemUtils.IS_OS_MAC_OSX) {
			// The final true binds the key release, so cancel fires when the keys are let go.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), true), "CANCEL_ACTION_KEY");
		}
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "CANCEL_ACTION_KEY");
		actionMap.put("CANCEL_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				BaseDialog.this.cancel();
			}
		});
	}

	/**
	 * Override this method to provide custom cancel behavior.
	 */
	protected void cancel() {
		// Overrides that do not call super leave the dialog open.
		this.dispose();
	}
	
	/**
	 * Centers this dialog on screen when its current location doesn't lie
	 * on any raster screen.
	 */
	@Override
	public void setVisible(boolean b) {
		// Only the dialog's top-left point is tested against each raster screen. A dialog whose
		// corner is on a screen but whose body lies off it is left where it is.
		if (b) {
			boolean foundAvailableScreen = false;
			
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] devices = env.getScreenDevices();
			for (int i = 0; i < devices.length && foundAvailableScreen == false; i++) {
				GraphicsDevice screen = devices[i];
				GraphicsConfiguration config = screen.getDefaultConfiguration();
				
				if (screen.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
					if (config.getBounds().contains(this.getLocation())) {
						foundAvailableScreen = true;
					}
				}
				
			}
			
			if (foundAvailableScreen == false) {
				// A null argument centers the dialog on the screen.
				this.setLocationRelativeTo(null);
			}
		}
		// The location is settled before showing, so the dialog appears directly at its final
		// position.
		super.setVisible(b);
	}
	
}
