/*
 * Default listener: inactive, refuses disabling, ignores session end, so `SessionMonitor.stop`
 * returns false.
 */
package com.branolio.common.system.session;

/**
 * Session listener that does nothing.
 */
public class NoOpSessionListener implements SessionListener {
	
	public boolean isActive() {
		return false;
	}

	public boolean canDisable() {
		return false;
	}

	public void onSessionEnd() {
	}
}
