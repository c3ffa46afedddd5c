/*
 * Base for the time-entry DAOs: subclasses get the DAOAccess from the constructor and call the
 * protected fire methods after a change, which notify every TimeEntryDAOListener held in a Swing
 * EventListenerList. Added, removed and moved events carry a Task with the entry, attached and
 * detached carry an Item, and changed carries the entry alone.
 */
package com.branolio.repository.dao;

import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractTimeEntryDAO implements TimeEntryDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractTimeEntryDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addTimeEntryDAOListener(TimeEntryDAOListener listener) {
    this.listenerList.add(TimeEntryDAOListener.class, listener);
  }

  public void removeTimeEntryDAOListener(TimeEntryDAOListener listener) {
    this.listenerList.remove(TimeEntryDAOListener.class, listener);
  }

  protected void fireTimeEntryAdded(Task task, TimeEntry timeEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    // Pairs of (class, listener) lie flat in the array, so stepping by two from length-2 visits
    // each listener, most recently added first; with no listeners the array is empty and the loop
    // does not run.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TimeEntryDAOListener.class) {
        TimeEntryDAOEvent event = new TimeEntryDAOEvent(task, timeEntry);
        ((TimeEntryDAOListener)listeners[i+1]).timeEntryAdded(event);
      }
    }
  }

  protected void fireTimeEntryRemoved(Task task, TimeEntry timeEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TimeEntryDAOListener.class) {
        TimeEntryDAOEvent event = new TimeEntryDAOEvent(task, timeEntry);
        ((TimeEntryDAOListener)listeners[i+1]).timeEntryRemoved(event);
      }
    }
  }

  /**
   * Uses the one-argument event, so listeners get no Task for a plain change.
   */
  protected void fireTimeEntryChanged(TimeEntry timeEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TimeEntryDAOListener.class) {
        TimeEntryDAOEvent event = new TimeEntryDAOEvent(timeEntry);
        ((TimeEntryDAOListener)listeners[i+1]).timeEntryChanged(event);
      }
    }
  }

  /**
   * Same event shape as add and remove: the Task passed in goes with the entry to timeEntryMoved.
   */
  protected void fireTimeEntryMoved(Task task, TimeEntry timeEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TimeEntryDAOListener.class) {
        TimeEntryDAOEvent event = new TimeEntryDAOEvent(task, timeEntry);
        ((TimeEntryDAOListener)listeners[i+1]).timeEntryMoved(event);
      }
    }
  }

  /**
   * Attach and detach build the event from an Item rather than a Task.
   */
  protected void fireTimeEntryAttached(Item item, TimeEntry timeEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TimeEntryDAOListener.class) {
        TimeEntryDAOEvent event = new TimeEntryDAOEvent(item, timeEntry);
        ((TimeEntryDAOListener)listeners[i+1]).timeEntryAttached(event);
      }
    }
  }

  protected void fireTimeEntryDetached(Item item, TimeEntry timeEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TimeEntryDAOListener.class) {
        TimeEntryDAOEvent event = new TimeEntryDAOEvent(item, timeEntry);
        ((TimeEntryDAOListener)listeners[i+1]).timeEntryDetached(event);
      }
    }
  }
}
