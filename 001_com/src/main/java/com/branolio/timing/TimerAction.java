package com.branolio.timing;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages timed reminders.
 * <p>
 * A reminder is a periodic timed action that checks every minute if it has
 * been running longer than its threshold and then executes an {@link Action}.
 */
public class TimerAction {

	private static Logger log = LoggerFactory.getLogger(TimerAction.class
			.getName());

	/**
	 * 1000 * 60 = 60000 ms; also the default threshold.
	 */
	private static final long DEFAULT_INTERVAL = 1000 * 60; // 1 min

	private Date startTime;

	private Date lastActivity;

	private boolean enabled;

	/**
	 * Read from the timer thread in isThresholdReached.
	 */
	private volatile long threshold;

	private volatile long interval;

	private Action action;

	private Timer timer;

	private boolean running;

	private String name;

	public TimerAction(String name) {
		this.name = name;
		this.enabled = false;
		this.threshold = DEFAULT_INTERVAL;
		this.running = false;
		this.startTime = null;
		this.lastActivity = null;
	}

	public long getRunningTime() {
		Date start = startTime;
		if (running && start != null) {
			// Zero whenever the reminder is not running.
			return System.currentTimeMillis() - start.getTime();
		}
		return 0;
	}

	public long getIdleTime() {
		// lastActivity is set only by start, so this counts from the last start.
		if (lastActivity == null) {
			return 0;
		}
		return System.currentTimeMillis() - lastActivity.getTime();
	}

	/**
	 * Restarts the reminder from the current time.
	 */
	public void restart() {
		// Does nothing while disabled, since both start and stop return early.
		stop();
		start();
	}

	/**
	 * Starts this reminder.
	 */
	public void start() {
		// No effect while disabled or already running.
		if (enabled == false) {
			return;
		}
		
		if (running) {
			return;
		}

		startTime = new Date();
		lastActivity = startTime;
		running = true;
		
		timer = new Timer(true);
		// Checks every minute, first one minute after start. The action fires on every check once
		// the threshold is reached, e.g. a 30 min threshold fires at minute 30, 31, 32 and so on
		// until stopped.
		timer.schedule(new TimerTask() {
			public void run() {
				if (isThresholdReached()) {
					fireAction();
				}
			}
		}, DEFAULT_INTERVAL, DEFAULT_INTERVAL);

		log.debug(this + " started");
	}

	/**
	 * Stops this reminder. Has no effect if already stopped.
	 */
	public void stop() {
		// stop is ignored while disabled, which is why setEnabled(false) stops before clearing the
		// flag.
		if (enabled == false) {
			return;
		}
					
		if (running == false) {
			return;
		}

		running = false;
		// lastActivity is kept, so getIdleTime still counts from the last start after a stop.
		startTime = null;
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		log.debug(this + " stopped");
	}

	/**
	 * Enables or disables this reminder.
	 */
	public void setEnabled(boolean value) {
		if (enabled != value) {
			if (value == false) {
				stop();

			}
			this.enabled = value;
			log.debug(this + " enabled " + value);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the time threshold for this reminder.
	 * 
	 * @param time
	 *            Time in milliseconds.
	 */
	public void setThreshold(long time) {
		this.threshold = time;
	}

	/**
	 * Gets the time threshold for this reminder.
	 * 
	 * @return Time in milliseconds
	 */
	public long getThreshold() {
		return this.threshold;
	}

	/**
	 * Sets the time interval of this reminder.
	 * 
	 * @param time
	 *            Time in milliseconds.
	 */
	public void setInterval(long time) {
		this.interval = time;
	}

	/**
	 * Gets the time interval of this reminder.
	 * 
	 * @return Time in milliseconds
	 */
	public long getInterval() {
		return this.interval;
	}

	public boolean isThresholdReached() {
		return getRunningTime() >= threshold;
	}

	/**
	 * Sets the alert to execute when the threshold elapses.
	 */
	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Executes this reminder.
	 */
	public void fireAction() {
		log.debug(this + " executing action");
		if (action != null) {
			action.actionPerformed(null);
		}
		log.debug(this + " finished action");
	}

	@Override
	public String toString() {
		return "TimerAction[" + name + "]";
	}

}
