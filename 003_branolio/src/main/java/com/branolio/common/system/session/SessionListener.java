package com.branolio.common.system.session;

/**
 * Listener to session events.
 */
public interface SessionListener {
	
	/**
	 * Returns true if the backend manager is able to operate.
	 * 
	 * @return "true" if backend manager is able to operate
	 */
	boolean isActive();
	
	/**
	 * Returns true if tracking the session may be disabled.
	 * If this method return false it is impossible to disable tracking for this user session.
	 * 
	 * @return "true"if tracking can be disabled
	 */
	boolean canDisable();
	
	/**
	 * Call back to handle session end.
	 */
	void onSessionEnd();
}
