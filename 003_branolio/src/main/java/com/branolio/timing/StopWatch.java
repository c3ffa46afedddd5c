package com.branolio.timing;

import com.branolio.data.Task;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopWatch {

	public enum State { RUNNING, PAUSED, STOPPED };
	
	private State state;
	private Session active;
	private List<Session> sessions;
	private EventListenerList listenerList = new EventListenerList();
	
	public StopWatch() {
		state = State.STOPPED;
		active = null;
		sessions = new ArrayList<Session>();
	}

	public State getState() {
		return state;
	}
	
	public Session getActiveSession() {
		return active;
	}

    /**
     * Makes the passed session the current one.
     * @param active active session
     */
    public void setActiveSession(Session active) {
		// Closes the running interval of the old session first, so only one session runs at a
		// time.
		if( this.active != null ) pause();
		if( active != null ) {
			// Insert the element as the first in the stopwatch sessions
			sessions.remove(active);
			sessions.add(0, active);
			fireSessionsChanged();
		}
		
		this.active = active;
		fireActiveSessionChanged(active);
		
		// State follows the session's own last interval: one still open makes the watch RUNNING.
		if( active != null )
			if( active.isActive() )
				state = State.RUNNING;
			else
				state = State.PAUSED;
		else
			state = State.STOPPED;
		fireStateChanged(state);
	}

	/**
     *
     * @return returns the list of sessions which are managed by this stopwatch
     */
    public List<Session> getSessions() {
		return sessions;
	}

	/**
	 * Sets the list of sessions that are managed by this stopwatch.
	 *
	 * The first session will automatically become the active one.
     *
     * @param sessions sessions list
     */
    public void setSessions(List<Session> sessions) {
		// Stored without copying, so later add and remove also change the caller's list.
		this.sessions = sessions;
		fireSessionsChanged();
		
		if( sessions.isEmpty() )
			setActiveSession(null);
		else 
			setActiveSession(sessions.get(0));
		
	}
	
	/**
	 * Adds a new session so that it is managed by this stopwatch.
	 * @param session session to add
     */
    public void add(Session session) {
		// Appends at the end and does not check for duplicates. Only setActiveSession moves a
		// session to the front.
		if( sessions.add(session) ) fireSessionsChanged();
	}
	
	/**
	 * Removes a session managed by this stopwatch
	 * @param session session to remove
     */
    public void remove(Session session) {
		if( sessions.remove(session) ) fireSessionsChanged();
	}

	/**
	 * Starts a new session managed by this StopWatch
	 * starting from the specified time.
	 * This session becomes the active one
     * @param session sessions to start
     */
    public void startNewSession(Session session, Date startTime) {
		// Pause the timer first
		pause();
		
		// Stop the active element if the time is correct
		if( active != null && startTime.after(active.getLastStartDate()) && startTime.before(active.getLastStopDate()) ) {
			// pause above has already closed the last interval at the current time. If startTime
			// falls inside that interval, the stop moves back to startTime so the two sessions do
			// not overlap.
			try {
				active.setLastStopDate(startTime);
			} catch (Exception e) {
                log.warn("Failed to stop the active session in the past", e);
			}
		}
		
		// Add the session to the managed ones
		add(session);
		
		// Start it
		session.addTimeInterval(startTime, null);
		// The watch is no longer RUNNING here, so the pause inside setActiveSession does nothing.
		// The new open interval makes the state RUNNING.
		setActiveSession(session);
	}

    /**
     * Creates and starts a new session from the specified time.
     * @param task task of the session
     * @param description session description
     */
    public void startNewSession(Date startTime, Task task, String description) {
        Session session = new Session();
        session.setTask(task);
        session.setDescription(description);
        startNewSession(session, startTime);
    }

	/**
	 * Changes the active session to the specified Session
	 * If it is the already active element, then just toggle it.
     * @param selected session
     */
    public void toggle(Session selected) {

		// If it is the already selected element, then just toggle pause
		if( active != null && active.equals(selected) ) {
			togglePause();
			return;
		}

		// If not, the activate it and resume it
		setActiveSession(selected);
		// If the selected session still has an open interval, setActiveSession already made the
		// state RUNNING and this does nothing.
		resume();
	}
	
	/**
     * Removes the specified time from the Session.
	 * @param discardTime time to discard in milliseconds
     */
    public void discardLast(long discardTime) {
		// Closes the open interval before cutting. The resume then opens a new interval now, but
		// only if the session was running before.
		State previous = state;
		pause();
		active.discardLast(discardTime);
		if( previous == State.RUNNING ) resume();
	}

	/**
	 * Pauses the timer.
     * Fires a StopWatchEvent indicating the new state.
     */
    public void pause() {
		pause(new Date());
	}
	
	/**
	 * Pauses the timer
	 * @param date time label for the pause
     */
    public void pause(Date date) {
		if( getState().equals(State.RUNNING) ) {
			try {
				// If the date is rejected, the error is only logged and the state still becomes
				// PAUSED.
				active.setLastStopDate(date);
			} catch (Exception e) {
                log.warn(e.getMessage(), e);
			}

			log.info("Timer has been paused.");
			
			state = State.PAUSED;
			fireStateChanged(state);
		}
	}

	
	/**
	 * Resumes the timer
	 * Fires a StopWatchEvent indicating the new state.
     */
    public void resume() {
		resume(new Date());
	}

	/**
	 * Resumes the timer
	 * Fires a StopWatchEvent indicating the new state.
     */
    public void resume(Date date) {
		if( getState().equals(State.PAUSED) ) {
			active.addTimeInterval(date, null);

			log.info("Timer has been resumed.");
			
			state = State.RUNNING;
			fireStateChanged(state);
		}
	}

    /**
     * Alternates the stopwatch between the resume and pause modes.
     */
    public void togglePause() {
		if( getState().equals(State.RUNNING) )
			pause();
		else if( getState().equals(State.PAUSED) )
			resume();
	}

    /**
     * Stops the active Session.
     */

    public void stop() {
		stop(new Date());
	}

    /**
     * Stops the active Session.
     * @param date stop time
     */
    public void stop(Date date) {
		// A paused session already has a stop date, so only a running one needs closing.
		if( getState().equals(State.STOPPED) ) return;
		
		if( getState().equals(State.RUNNING) )
			try {
				active.setLastStopDate(date);
			} catch (Exception e) {
                log.warn(e.getMessage(), e);
			}
		
		log.info("Timer has been stopped.");
		state = State.STOPPED;
		// Listeners get the stopped session before it is removed. cancel sends null instead.
		fireStateChangedFor(state, active);
		
		// The session at the front becomes active, which may set the state back to RUNNING or
		// PAUSED.
		remove(active);
		if( sessions.isEmpty() )
			// If the stack is empty, nothing is active
			setActiveSession(null);
		else 
			setActiveSession(sessions.get(0));
		
	}

    /**
     * Cancels the active session.
     */
    public void cancel() {
		if( getState().equals(State.STOPPED) ) return;
		log.info("Timer has been canceled.");
		
		// The open interval is not closed. The session is simply removed.
		state = State.STOPPED;
		fireStateChangedFor(state, null);

		remove(active);
		if( sessions.isEmpty() )
			// If the stack is empty, nothing is active
			setActiveSession(null);
		else 
			setActiveSession(sessions.get(0));
	}

	/**
	 * EventListenerList stores class and listener pairs in one flat array, so each pair starts at
	 * an even index. The array is a snapshot, so removing listeners does not disturb the loop.
	 */
	public void unregisterAllListeners() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, removing the stop watch listeners
		for( int i = listeners.length-2; i>=0; i-=2 )
			if( listeners[i] == StopWatchListener.class )
				removeStopWatchListener((StopWatchListener) listeners[i+1]);
	}

	/**
     * Registers a listener for the StopWatchListener.
     * @param listener stop watch listener
     */
	public void addStopWatchListener(StopWatchListener listener) {
		listenerList.add(StopWatchListener.class, listener);
	}
	
	/**
     * Removes a listener for the StopWatchListener.
     * @param listener stop watch listener
     */
	public void removeStopWatchListener(StopWatchListener listener) {
		listenerList.remove(StopWatchListener.class, listener);
	}
	
	/**
     * Notify all listeners that have registered interest for
     * notification on this event type. The event instance
     * is lazily created using the parameters passed into
     * the fire method.
     */
    protected void fireStateChanged(State state) {
		fireStateChangedFor(state, null);
	}
	
	/**
	 * Each listener receives its own new event object.
	 */
	protected void fireStateChangedFor(State state, Session selected) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == StopWatchListener.class) {
				((StopWatchListener)listeners[i+1]).stateChanged(new StopWatchEvent(this, state, selected));
            }
        }
    }

	protected void fireActiveSessionChanged(Session newSession) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == StopWatchListener.class) {
				((StopWatchListener)listeners[i+1]).activeSessionChanged(new StopWatchEvent(this, newSession));
            }
        }
    }
	
	protected void fireSessionsChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == StopWatchListener.class) {
				((StopWatchListener)listeners[i+1]).sessionsChanged(new StopWatchEvent(this));
            }
        }
    }

    private static Logger log = LoggerFactory.getLogger(StopWatch.class.getName());
}
