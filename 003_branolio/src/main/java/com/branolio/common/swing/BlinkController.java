/*
 * Alternates two Swing actions on a repeating Swing timer. Each tick runs either the on action or
 * the off action and then flips the phase. start clears the phase first, so the first tick runs
 * the off action. stop can end on the on action, which leaves the "on" state showing. Both actions
 * are optional and always receive a null event.
 */
package com.branolio.common.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Timer;

/**
 * A controller that sends on, off events to intended actions.
 * <p>
 */
public class BlinkController {
	private Timer timer;
	private boolean showingOnAction;
	private Action onAction;
	private Action offAction;
	private boolean running = false;

	public BlinkController() {
		super();

		showingOnAction = false;
		// Ticks every 1500 ms on the Swing event thread. The flag says which action the next tick
		// runs.
		timer = new Timer(1500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (showingOnAction) {
					if (onAction != null) {
						onAction.actionPerformed(null);
					}
				} else {
					if (offAction != null) {
						offAction.actionPerformed(null);
					}
				}

				showingOnAction = !showingOnAction;
			}
		});
	}

	/**
	 * Calling start while already running does nothing, so the phase is not reset.
	 */
	public void start() {
		if (isRunning()) {
			return;
		}

		running = true;
		showingOnAction = false;
		updateTimer();
	}

	public void stop() {
		stopAndFire(true);
	}
	
	/**
	 * Does nothing when the controller is not running. When fire is true, the on action runs once
	 * more after the timer stops.
	 */
	public void stopAndFire(boolean fire) {
		if (!isRunning()) {
			return;
		}

		running = false;
		updateTimer();
		if (fire) {
			if (onAction != null) {
				onAction.actionPerformed(null);
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * running is the only switch; the timer just follows it.
	 */
	private void updateTimer() {
		if (running) {
			timer.start();
		} else {
			timer.stop();
		}
	}

	public void setOnAction(Action a) {
		this.onAction = a;
	}

	public void setOffAction(Action a) {
		this.offAction = a;
	}
}
