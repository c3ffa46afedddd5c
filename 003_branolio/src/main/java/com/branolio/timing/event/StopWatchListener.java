package com.branolio.timing.event;

import java.util.EventListener;

/**
 * StopWatch calls these on each registered listener, the last one registered first.
 */
public interface StopWatchListener extends EventListener {

	/**
	 * StopWatch state has been changed
     * @param event event
     */
    public void stateChanged(StopWatchEvent event);

    /**
     * StopWatch sessions have been updated
     * @param event
     */
    public void sessionsChanged(StopWatchEvent event);

	/**
     * Active session in StopWatch has changed
     * @param event
     */
    public void activeSessionChanged(StopWatchEvent event);
}
