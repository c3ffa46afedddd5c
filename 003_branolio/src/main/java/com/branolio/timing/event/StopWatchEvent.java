/*
 * Carries a stopwatch notification; state and session stay null unless the chosen constructor sets
 * them.
 */
package com.branolio.timing.event;

import com.branolio.timing.Session;
import com.branolio.timing.StopWatch.State;

import java.util.EventObject;

public class StopWatchEvent extends EventObject {
	
	private State state;
	/**
	 * Set to the stopped session on stop, null on cancel and plain state changes, and the new
	 * active session on activeSessionChanged.
	 */
	private Session session;

	public StopWatchEvent(Object source) { super(source); }
	public StopWatchEvent(Object source, State state, Session session) { super(source); this.state = state; this.session = session; }
	public StopWatchEvent(Object source, Session session) { super(source); this.session = session; }

	public State getState() {
		return state;
	}

	public Session getSession() {
		return session;
	}
}
