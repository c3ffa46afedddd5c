/*
 * Runs the timer over a list of Sessions, one of them active, in the states STOPPED, PAUSED and
 * RUNNING. Pausing closes the active session's last interval and resuming opens a new one.
 * Stopping or cancelling drops the active session and activates whichever is first in the list.
 * setActiveSession keeps the active session at the front and derives the state from whether it has
 * an open interval. Every change is announced to StopWatchListeners kept in a Swing
 * EventListenerList.
 */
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

public class StopWatch
{
  private State state;
  private Session active;
  private List<Session> sessions;
  private EventListenerList listenerList = new EventListenerList();

  public StopWatch()
  {
    this.state = State.STOPPED;
    this.active = null;
    this.sessions = new ArrayList();
  }

  public State getState()
  {
    return this.state;
  }

  public Session getActiveSession()
  {
    return this.active;
  }

  public void setActiveSession(Session session)
  {
    // Switching sessions first pauses the current one, so only the new one can be left running.
    if (this.active != null)
    {
      pause();
    }
    if (session != null)
    {
      // Removing before inserting at the front keeps the session from appearing twice.
      this.sessions.remove(session);
      this.sessions.add(0, session);
      fireSessionsChanged();
    }
    this.active = session;
    fireActiveSessionChanged(session);

    if (session != null)
    {
      // A session with an open last interval resumes RUNNING, any other becomes PAUSED, and no
      // session means STOPPED.
      if (session.isActive())
      {
        this.state = State.RUNNING;
      }
      else
      {
        this.state = State.PAUSED;
      }
    }
    else
    {
      this.state = State.STOPPED;
    }
    fireStateChanged(this.state);
  }

  public List<Session> getSessions()
  {
    return this.sessions;
  }

  public void setSessions(List<Session> sessions)
  {
    // Keeps the given list itself rather than a copy.
    this.sessions = sessions;
    fireSessionsChanged();
    if (sessions.isEmpty())
    {
      setActiveSession(null);
    }
    else
    {
      setActiveSession(sessions.get(0));
    }
  }

  public void add(Session session)
  {
    if (this.sessions.add(session))
    {
      fireSessionsChanged();
    }
  }

  public void remove(Session session)
  {
    if (this.sessions.remove(session))
    {
      fireSessionsChanged();
    }
  }

  public void startNewSession(Session newSession, Date newLastStartDate)
  {
    pause();
    // Back-dating: pause has just closed the active interval at now, so a new start inside that
    // interval pulls its stop back and the two sessions don't overlap. For example, with the
    // active session running since minute 0, a new session at minute 60 back-dated to minute 40
    // ends the old interval at 40.
    if ((this.active != null) && (newLastStartDate.after(this.active.getLastStartDate())) && 
      (newLastStartDate.before(this.active.getLastStopDate())))
    {
      try {
        this.active.setLastStopDate(newLastStartDate);
      }
      catch (Exception e)
      {
        log.warn("Failed to stop the active session in the past", e);
      }
    }
    // add appends the session; setActiveSession below moves it to the front.
    add(newSession);
    // The open interval makes the session active, so setActiveSession sets RUNNING.
    newSession.addTimeInterval(newLastStartDate, null);
    setActiveSession(newSession);
  }

  public void startNewSession(Date newLastStartDate, Integer units, Task task, String description)
  {
    Session newSession = new Session();
    newSession.setTask(task);
    newSession.setUnits(units);
    newSession.setDescription(description);
    startNewSession(newSession, newLastStartDate);
  }

  /**
   * The active session is paused or resumed. Another session is activated, which pauses the
   * current one, and then resumed.
   */
  public void toggle(Session session)
  {
    if (this.active != null && this.active.equals(session))
    {
      togglePause();
    }
    else {
      setActiveSession(session);
      resume();
    }
  }

  /**
   * Pausing gives the last interval a fixed stop that can be moved back. If the watch was running,
   * resume then opens a new interval from now. Requires an active session.
   */
  public void discardLast(long milliseconds)
  {
    boolean wasRunning = getState().equals(State.RUNNING);
    pause();
    this.active.discardLast(milliseconds);
    if (wasRunning)
      resume();
  }

  public void pause() {
    pause(new Date());
  }

  public void pause(Date fromDate)
  {
    // Only a running watch is paused; a rejected stop date is logged and the state still becomes
    // PAUSED.
    if (getState().equals(State.RUNNING))
    {
      try
      {
        this.active.setLastStopDate(fromDate);
      }
      catch (Exception e)
      {
        log.warn(e.getMessage(), e);
      }
      log.info("Timer has been paused.");

      this.state = State.PAUSED;
      fireStateChanged(this.state);
    }
  }

  public void resume()
  {
    resume(new Date());
  }

  public void resume(Date fromDate)
  {
    // Only a paused watch resumes; from STOPPED nothing happens.
    if (getState().equals(State.PAUSED))
    {
      this.active.addTimeInterval(fromDate, null);

      log.info("Timer has been resumed.");

      this.state = State.RUNNING;
      fireStateChanged(this.state);
    }
  }

  public void togglePause()
  {
    if (getState().equals(State.RUNNING))
      pause();
    else if (getState().equals(State.PAUSED))
      resume();
  }

  public void stop()
  {
    stop(new Date());
  }

  public void stop(Date stopDate)
  {
    if (getState().equals(State.STOPPED)) {
      return;
    }
    // A paused session already has its stop, so only a running one is closed here.
    if (getState().equals(State.RUNNING))
    {
      try
      {
        this.active.setLastStopDate(stopDate);
      }
      catch (Exception e)
      {
        log.warn(e.getMessage(), e);
      }
    }
    log.info("Timer has been stopped.");

    this.state = State.STOPPED;
    // Listeners get the finished session with this event, which cancel leaves out.
    fireStateChanged(this.state, this.active);

    // With the state already STOPPED, the following setActiveSession doesn't pause the removed
    // session and picks the next one.
    remove(this.active);

    if (this.sessions.isEmpty())
    {
      setActiveSession(null);
    }
    else
    {
      setActiveSession(this.sessions.get(0));
    }
  }

  public void cancel()
  {
    if (getState().equals(State.STOPPED)) {
      return;
    }
    // Unlike stop, an open interval is not closed before the session is dropped.
    log.info("Timer has been canceled.");

    this.state = State.STOPPED;
    fireStateChanged(this.state, null);

    remove(this.active);

    if (this.sessions.isEmpty())
    {
      setActiveSession(null);
    }
    else
    {
      setActiveSession(this.sessions.get(0));
    }
  }

  public void unregisterAllListeners()
  {
    Object[] listeners = this.listenerList.getListenerList();

    // The listener array holds class and listener pairs, hence the step of two; getListenerList
    // returns the array as it stands and remove builds a new one, so removing inside the loop
    // doesn't disturb it.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == StopWatchListener.class)
      {
        removeStopWatchListener((StopWatchListener)listeners[(i + 1)]);
      }
    }
  }

  public void addStopWatchListener(StopWatchListener l)
  {
    this.listenerList.add(StopWatchListener.class, l);
  }

  public void removeStopWatchListener(StopWatchListener l)
  {
    this.listenerList.remove(StopWatchListener.class, l);
  }

  protected void fireStateChanged(State state)
  {
    fireStateChanged(state, null);
  }

  protected void fireStateChanged(State state, Session session)
  {
    Object[] listeners = this.listenerList.getListenerList();

    // Listeners are called last-added first, each with its own event.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] != StopWatchListener.class)
        continue;
      ((StopWatchListener)listeners[(i + 1)]).stateChanged(new StopWatchEvent(this, state, session));
    }
  }

  protected void fireActiveSessionChanged(Session session)
  {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] != StopWatchListener.class)
        continue;
      ((StopWatchListener)listeners[(i + 1)]).activeSessionChanged(new StopWatchEvent(this, session));
    }
  }

  protected void fireSessionsChanged()
  {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] != StopWatchListener.class)
        continue;
      ((StopWatchListener)listeners[(i + 1)]).sessionsChanged(new StopWatchEvent(this));
    }
  }

  private static Logger log = LoggerFactory.getLogger(StopWatch.class.getName());

  public static enum State
  {
    RUNNING, PAUSED, STOPPED;
  }
}
