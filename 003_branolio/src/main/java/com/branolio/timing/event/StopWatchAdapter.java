package com.branolio.timing.event;

/**
 * An empty StopWatchListener that can be used as a superclass for listeners that are only interested in a subset of event types.
 * For more information, see the StopWatchListener interface
 */
public class StopWatchAdapter implements StopWatchListener {
	/**
	 * All methods are empty, so a subclass overrides only the events it handles.
	 */
	@Override
	public void stateChanged(StopWatchEvent event) { }
    @Override
    public void sessionsChanged(StopWatchEvent event) { }
    @Override
    public void activeSessionChanged(StopWatchEvent event) { }
}
