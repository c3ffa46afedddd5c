/*
 * Holds the program's single stopwatch together with its store, idle monitor, three named
 * reminders and an icon per stopwatch state. Callers reach these shared objects through
 * getInstance.
 */
package com.branolio.timing;

import com.branolio.common.swing.StopWatchIcon;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class TimingRegistry {

	private static TimingRegistry instance;

	private IdleMonitor idleMonitor;

	private StopWatchStore store;

	private TimerAction startReminder;

	private TimerAction resumeReminder;

	private TimerAction stopReminder;

	private StopWatch stopWatch = new StopWatch();

	private Map<StopWatch.State, Icon> icons;

	/**
	 * The instance is created on the first call and reused afterward.
	 */
	public static TimingRegistry getInstance() {
		if (instance == null) {
			instance = new TimingRegistry();
		}
		return instance;
	}

	private TimingRegistry() {
		idleMonitor = new IdleMonitor();
		// The stopWatch field initializer runs before this body, so the store receives the same
		// stopwatch that getStopWatch returns.
		store = new StopWatchStore(stopWatch);

		// reminders
		startReminder = new TimerAction("start");
		resumeReminder = new TimerAction("resume");
		stopReminder = new TimerAction("stop");

		// stop watch icons
		icons = new HashMap<StopWatch.State, Icon>();
		// Each of the three states gets a default icon. setIcon can replace one later, and getIcon
		// returns null for any state without an entry.
		icons.put(StopWatch.State.STOPPED, new StopWatchIcon(
				StopWatch.State.STOPPED));
		icons.put(StopWatch.State.RUNNING, new StopWatchIcon(
				StopWatch.State.RUNNING));
		icons.put(StopWatch.State.PAUSED, new StopWatchIcon(
				StopWatch.State.PAUSED));
	}

	public StopWatch getStopWatch() {
		return stopWatch;
	}

	public StopWatchStore getStore() {
		return store;
	}

	public TimerAction getStartReminder() {
		return startReminder;
	}

	public TimerAction getResumeReminder() {
		return resumeReminder;
	}

	public TimerAction getStopReminder() {
		return stopReminder;
	}

	public IdleMonitor getIdleMonitor() {
		return idleMonitor;
	}

	public void setIcon(StopWatch.State state, Icon icon) {
		icons.put(state, icon);
	}

	public Icon getIcon(StopWatch.State state) {
		return icons.get(state);
	}
}
