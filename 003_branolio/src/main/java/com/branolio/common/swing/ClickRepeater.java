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

/**
 * AWT event listener that generates a left mouse click when the left button
 * is released at a point other than the one where it was pressed, but within
 * a maximum distance and a maximum delay from the press.
 */
public class ClickRepeater implements AWTEventListener {

    private static Logger log = LoggerFactory.getLogger(
            ClickRepeater.class.getName());

    /**
     * Sentinel values used until the first left-button press is seen.
     */
    private Point lastPressPoint = new Point(-1, -1);

    private long lastPressTime = -1;

    /**
     * Default maximum distance of 5 pixels between the press and release
     * points.
     */
    private static final double DEFAULT_DISTANCE = 5.0d;

    /**
     * Default maximum delay of 250 milliseconds between press and release.
     */
    private static final long DEFAULT_DELAY = 250;

    /** Property. */private double maxDistance = DEFAULT_DISTANCE;

    /** Property. */private long maxDelay = DEFAULT_DELAY;

    /**
     * Property setter.
     *
     * @param maxDistance The maxDistance to set.
     */
    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    /**
     * Property getter.
     *
     * @return Returns the maxDistance.
     */
    public double getMaxDistance() {
        return maxDistance;
    }

    /**
     * Property setter.
     *
     * @param maxDelay The maxDelay to set.
     */
    public void setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
    }

    /**
     * Property getter.
     *
     * @return Returns the maxDelay.
     */
    public long getMaxDelay() {
        return maxDelay;
    }

    /**
     * {@inheritDoc}
     */
    public void eventDispatched(AWTEvent evt) {
        if (!(evt instanceof MouseEvent)) {
            return;
        }

        MouseEvent me = (MouseEvent) evt;
        if (me.getButton() != MouseEvent.BUTTON1) {
            // only interested left button clicks only
            return;
        }

        // A release at the exact press point is left to the normal click. The synthetic release
        // below happens at the synthetic press point, so it never triggers another click.
        if (me.getID() == MouseEvent.MOUSE_RELEASED && !lastPressPoint.equals(me.getPoint())) {
            // Before any press lastPressTime is -1, so the delay is far larger than maxDelay and
            // no click is generated.
            long delay = me.getWhen() - lastPressTime;
            double distance = me.getPoint().distance(lastPressPoint);
            if (delay <= maxDelay && distance <= maxDistance) {

                try {
                    // Robot presses at the current pointer position, which is where the button was
                    // just released.
                    Robot robot = new Robot(
                            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());

                    robot.mousePress(InputEvent.BUTTON1_MASK);
                    robot.mouseRelease(InputEvent.BUTTON1_MASK);
                } catch (AWTException ex) {
                    log.warn("Failed to generate a mouse click", ex);
                }
            }
        }

        // The Robot's own press also arrives here and replaces the recorded point and time.
        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            lastPressPoint = me.getPoint();
            lastPressTime = me.getWhen();
        }
    }
}
