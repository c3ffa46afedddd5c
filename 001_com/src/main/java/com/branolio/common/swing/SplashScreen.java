/*
 * Shows a class-path image centered on screen, in an undecorated window owned by a hidden frame.
 * showSplash blocks until the image has loaded and then creates and shows that window. hideSplash
 * disposes the owner frame on the event thread, and disposing the frame also disposes the splash
 * window it owns.
 */
package com.branolio.common.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class SplashScreen {

	private static class SplashWindow extends Window {

		private Image image;

		SplashWindow(Frame frame, Image image) {
			super(frame);
			this.image = image;
			// The window is 40 pixels wider and 15 taller than the image, which is drawn at (8, 5)
			// on white. A 400×300 image gives a 440×315 window.
			setSize(this.image.getWidth(null) + 40, this.image.getHeight(null) + 15);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle windowSize = getBounds();
			// Centered by splitting the leftover screen space equally on each axis.
			setLocation((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2);
			setVisible(true);
		}

		public void repaint() {
			super.repaint(0, 0, getWidth(), getHeight());
		}

		public void paint(Graphics g) {
			if (image != null) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
				g2.drawImage(image, 8, 5, this);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(Color.GRAY);
				// The grey outline is drawn last, so it sits over the white fill's edge.
				g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
		}

	}

	private Frame frame = new Frame();
	private MediaTracker tracker;
	private Image image;

	public SplashScreen(Image iconImage, String spashImage) {
		frame.setIconImage(iconImage);
		tracker = new MediaTracker(frame);
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource(spashImage));
	}

	public void showSplash() {
		frame.setSize(image.getWidth(null), image.getHeight(null));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle windowSize = frame.getBounds();
		frame.setLocation((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2);
		tracker.addImage(image, 0);
		try {
			// Blocks the calling thread until image id 0 finishes or fails to load. An
			// interruption ends the wait early without being rethrown.
			tracker.waitForID(0);
		} catch (InterruptedException ignored) {
		}
		new SplashWindow(frame, image);
	}

	public void hideSplash() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				frame.dispose();
			}
		});
	}

}
