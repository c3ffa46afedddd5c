package com.branolio.common.system.session;

/**
 * Backend to {@link SessionMonitor}. 
 */
public interface SessionBackend {
	/**
	 * May throw. SessionMonitor.start then falls back to a shutdown hook.
	 */
	void start() throws Exception;
	void stop() throws Exception;
}
