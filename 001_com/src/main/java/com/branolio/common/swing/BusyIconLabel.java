/*
 * Shows an animated busy icon while started: a 125 ms Swing timer advances the animation and
 * repaints, and stop removes the icon.
 */
package com.branolio.common.swing;

import java.awt.event.HierarchyEvent;

import javax.swing.JLabel;
import javax.swing.Timer;

public class BusyIconLabel extends JLabel {
	private final transient BusyIcon animation = new BusyIcon(2, 8);
	private final Timer timer = new Timer(125, event -> {
		animation.advance();
		repaint();
	});


	public BusyIconLabel() {
		this("");
	}

	public BusyIconLabel(String text) {
		super(text);
		addHierarchyListener(event -> {
			long flags = event.getChangeFlags();
			if ((flags & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
				// Stops the timer once the label stops being displayable; nothing restarts it
				// automatically, so start must be called again.
				if (!event.getComponent().isDisplayable()) {
					timer.stop();
				}
			}
		});
	}

	public void start() {
		setIcon(animation);
		animation.setAnimated(true);
		timer.start();
	}

	public void stop() {
		setIcon(null);
		animation.setAnimated(false);
		timer.stop();
	}

}
