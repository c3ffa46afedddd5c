/*
 * Builds a wizard displayer whose dialogs are owned by the given frame and can be cancelled from
 * the keyboard through the wizard's own Cancel button. Each newly shown panel is refreshed with
 * the current look and feel.
 */
package com.branolio.common.swing;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;
import org.netbeans.api.wizard.displayer.WizardDisplayerImpl;

public class WizardFactory {

	private static BufferedImage createTransparentImage(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D graphics = image.createGraphics();
		// The Clear composite sets every pixel to fully transparent.
		graphics.setComposite(AlphaComposite.Clear);
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();

		return image;
	}

	public static WizardDisplayerImpl createWizardDisplayer(final JFrame frame) {
		// The sidebar image goes into the global UIManager defaults, so it affects every later
		// lookup of that key, not only this displayer.
		UIManager.put("wizard.sidebar.image", createTransparentImage(200, 400));

		WizardDisplayerImpl displayer = new WizardDisplayerImpl() {

			protected JDialog createDialog() {
				JDialog dialog = new JDialog(frame);

				// The focused-window map lets the shortcuts fire from any component inside the
				// dialog.
				InputMap inputMap = dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
				ActionMap actionMap = dialog.getRootPane().getActionMap();

				// On Mac, the standard cancel shortcut is command-W
				if (SystemUtils.IS_OS_MAC_OSX) {
					inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "CANCEL_ACTION_KEY");
				}

				// On all platforms, ESCAPE cancels the dialog by clicking its cancel button
				inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL_ACTION_KEY");
				actionMap.put("CANCEL_ACTION_KEY", new AbstractAction() {

					@Override
					public void actionPerformed(ActionEvent ev) {
						// Clicking the button runs the same cancel handling as a mouse click on
						// it.
						getButtonManager().getCancel().doClick();
					}
				});

				return dialog;
			}

			@Override
			public void setCurrentWizardPanel(JComponent panel) {
				super.setCurrentWizardPanel(panel);
				// Reapplies the current look and feel to the new panel tree, which also covers
				// panels built before a look-and-feel change.
				SwingUtilities.updateComponentTreeUI(panel);
			}
		};

		return displayer;
	}
}
