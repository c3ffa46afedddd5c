package com.branolio.timing;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;

import com.branolio.common.system.IdleTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An IdleMonitor is responsible for asynchronously monitoring the system idle
 * time and executing a specified {@link Action} after a given idle threshold.
 * <p>
 * Use {@link #setIdleThreshold(long)} to set the monitored time threshold. Use
 * {@link #setAction(Action)} to set the action to be executed when the idle
 * threshold is exceeded.
 */
public class IdleMonitor {

	static Logger log = LoggerFactory.getLogger(IdleMonitor.class.getName());

	private boolean running = false;

	private Action idleAction;

	/**
	 * 10 * 1000 * 60 = 600000 ms.
	 */
	private static long DEFAULT_IDLE_THRESHOLD = 10 * 1000 * 60; // 10 minutes

	private long idleThreshold = DEFAULT_IDLE_THRESHOLD;

	private Timer checkTimer;

	/**
	 * 1e1 = 10 ms between idle polls once the threshold has been exceeded.
	 */
	private static long POLL_INTERVAL = (long) 1e1; // 10 msec

	private Timer pollTimer;

	private long lastIdleTime;

	private Date lastActivity;

	/**
	 * Checks for the system last idle time and takes action if required.
	 * 
	 * @see #startPolling()
	 */
	synchronized private void checkIdle() {
		if (!running) {
			return;
		}
		long idle = IdleTime.getIdleTime();
		boolean exceeded = idle >= idleThreshold;
		if (exceeded) {
			// poll until activity resumes
			log.debug("Idle threshold exceeded after " + idle);
			// Once exceeded, the check timer is dropped and polling waits for the user to return.
			if (checkTimer != null) {
				checkTimer.cancel();
				checkTimer = null;
			}

			startPolling();
		} else {
			if (checkTimer == null) {
				checkTimer = new Timer();
			}

			// calculate for the next idle check
			long next = idleThreshold - idle;
			checkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					checkIdle();
				}
			}, next);

			log.debug("No activity for " + idle);
			log.debug("Checking again in " + next);
		}
	}

	/**
	 * Every 10 ms; a falling idle counter means input has happened since the previous poll.
	 */
	private void startPolling() {
		lastIdleTime = IdleTime.getIdleTime();

		pollTimer = new Timer();
		pollTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				long idle = IdleTime.getIdleTime();

				if (idle < lastIdleTime) {
					// user came back from idle
					synchronized (IdleMonitor.this) {
						if (pollTimer == null) {
							return;
						}
						pollTimer.cancel();
						pollTimer = null;
					}

					// calculate last activity date
					IdleMonitor.this.lastActivity = new Date(System
							.currentTimeMillis()
							- lastIdleTime);
					// The action fires when activity resumes, not when the threshold is crossed.
					fireAction();

					// start checking for idle threshold
					checkIdle();
				} else {
					lastIdleTime = idle;
				}
			}
		}, 0, POLL_INTERVAL);
	}

	/**
	 * Executes this monitor's action.
	 */
	private void fireAction() {
		if (idleAction != null) {
			// Runs on a java.util.Timer thread, not the Swing event thread, and passes a null
			// event.
			idleAction.actionPerformed(null);
		}
	}

	/**
	 * Sets the action to execute when the idle period elapses.
	 */
	public void setAction(Action action) {
		this.idleAction = action;
	}

	/**
	 * Sets the idle time threshold.
	 * 
	 * @param time
	 *            A time in milliseconds
	 */
	synchronized public void setIdleThreshold(long time) {
		// A new threshold is applied at once only while waiting on the check timer. While polling,
		// it takes effect after activity resumes.
		this.idleThreshold = time;

		// re-check
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
			checkIdle();
		}
	}

	/**
	 * Gets the time threshold for idle time.
	 * 
	 * @return Time in milliseconds.
	 */
	public long getIdleThreshold() {
		return idleThreshold;
	}

	/**
	 * Starts or stops this monitor.
	 */
	public void setEnabled(boolean value) {
		if (value) {
			start();
		} else {
			stop();
		}
	}

	/**
	 * Starts this timer.
	 */
	synchronized public void start() {
		if (!running) {
			running = true;
			log.debug("Idle timer has been started.");
			checkIdle();

		}
	}

	/**
	 * Ends this timer
	 */
	synchronized public void stop() {
		if (running) {
			if (checkTimer != null) {
				checkTimer.cancel();
				checkTimer = null;
			}
			if (pollTimer != null) {
				pollTimer.cancel();
				pollTimer = null;
			}

			log.debug("Idle timer has been stopped.");
			running = false;
		}
	}

	public long getLastIdleTime() {
		return lastIdleTime;
	}

	public Date getLastActivity() {
		return lastActivity;
	}
}
