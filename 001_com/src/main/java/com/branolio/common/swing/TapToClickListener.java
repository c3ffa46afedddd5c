/*
 * Global AWT listener that adds a synthesized click after a short, nearly still left-button press
 * and release. A press stores its point and time. A release at a different point within the delay
 * (250 ms by default) and distance (5 px by default) makes a Robot press and release button 1 at
 * the current pointer position.
 */
package com.branolio.common.swing;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TapToClickListener implements AWTEventListener {
	private static Logger logger = LoggerFactory.getLogger(TapToClickListener.class.getName());

	private Point lastPoint = new Point(-1, -1);
	private long lastPressTime = -1;

	private static final double DEFAULT_DISTANCE = 5.0;
	private static final long DEFAULT_DELAY = 250L;

	private double distance = DEFAULT_DISTANCE;
	private long delay = DEFAULT_DELAY;

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public long getDelay() {
		return delay;
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		if (!(event instanceof MouseEvent)) {
			return;
		}

		MouseEvent mouseEvent = (MouseEvent) event;

		if (mouseEvent.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {
			Point point = mouseEvent.getPoint();
			long clickDiff;
			double pointDistance;

			// A release on exactly the press point is already a normal click, so nothing is added;
			// this also covers the Robot's own press and release.
			if (lastPoint.equals(point)) {
				return;
			}

			clickDiff = mouseEvent.getWhen() - lastPressTime;
			pointDistance = point.distance(lastPoint);

			// Before any press, the time difference is measured from -1 and is huge, so no click
			// is made.
			if (clickDiff <= delay && pointDistance <= distance) {
				try {
					Robot robot = new Robot(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());
					robot.mousePress(InputEvent.BUTTON1_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_MASK);
				} catch (AWTException e) {
					logger.warn("Failed to generate a mouse click", e);
				}
			}
		}

		if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
			lastPoint = mouseEvent.getPoint();
			lastPressTime = mouseEvent.getWhen();
		}
	}
}
