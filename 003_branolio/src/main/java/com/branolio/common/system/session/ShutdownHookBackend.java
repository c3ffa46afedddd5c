/*
 * Fallback backend that calls the monitor's listener from a JVM shutdown hook; `stop` removes
 * nothing, so the hook stays.
 */
package com.branolio.common.system.session;

/**
 * ShutdownHook Backend to {@link SessionMonitor}. 
 */
class ShutdownHookBackend implements SessionBackend {
	
	private SessionMonitor session;
	
	public ShutdownHookBackend(SessionMonitor session) {
		this.session = session;
	}
	
	public void start() throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				// The listener is read when the hook runs, so one set after `start` is the one
				// called.
				session.getListener().onSessionEnd();
			}
		}));
	}
	
	public void stop() throws Exception {
	}
}
