/*
 * Saves the stopwatch state whenever it changes state and, while it is not stopped, also every
 * minute. A daemon Timer is created on the first non-stopped state and cancelled on STOPPED, so at
 * most one periodic autosave runs at a time.
 */
package com.branolio.timing;

import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the timer state changes and save the timing state on disk.
 */
class PersistenceListener extends StopWatchAdapter {

	private static final long SNAPSHOT_INTERVAL = 1000 * 60; // save every minute

	private Timer saveTimer;

	private StopWatchStorage store;

	private TimerTask saveTask;

	public PersistenceListener(StopWatchStorage store) {
		this.store = store;
	}

	@Override
	public void stateChanged(StopWatchEvent event) {
		// Any state other than STOPPED, such as running or paused, keeps or starts the
		// minute-by-minute autosave. The saveTimer null check stops repeated state changes from
		// stacking extra timers.
		if (event.getState().equals(StopWatch.State.STOPPED) == false) {
			if (saveTimer == null) {
				saveTask = new TimerTask() {
					public void run() {
						store.saveState();
					}
				};

				saveTimer = new Timer(true);
				saveTimer
						.schedule(saveTask, SNAPSHOT_INTERVAL, SNAPSHOT_INTERVAL);
			}
		} else if (event.getState().equals(StopWatch.State.STOPPED)) {
			// stop periodic autosaves
			if (saveTimer != null) {
				saveTimer.cancel();
				saveTimer = null;
			}
			saveTask = null;
		}

		// Runs on every state change, including STOPPED, so each transition is written to disk
		// right away and not only on the next tick.
		this.store.saveState();
	}
}
