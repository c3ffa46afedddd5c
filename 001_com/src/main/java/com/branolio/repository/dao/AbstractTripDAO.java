/*
 * Base for the trip DAOs, on the same pattern as the other DAO bases: it holds the DAOAccess for
 * subclasses and a Swing EventListenerList of TripDAOListener, and each protected fire method
 * sends one new TripDAOEvent to every registered listener. Added, removed and moved events pair
 * the Trip with a Project, attached and detached pair it with an Item, and changed carries the
 * Trip alone.
 */
package com.branolio.repository.dao;

import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.dao.event.TripDAOEvent;
import com.branolio.repository.dao.event.TripDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractTripDAO implements TripDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractTripDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addTripDAOListener(TripDAOListener listener) {
    this.listenerList.add(TripDAOListener.class, listener);
  }

  public void removeTripDAOListener(TripDAOListener listener) {
    this.listenerList.remove(TripDAOListener.class, listener);
  }

  protected void fireTripAdded(Project project, Trip trip) {
    Object[] listeners = this.listenerList.getListenerList();

    // Walks the (class, listener) pairs from the end in steps of two, so the latest listener added
    // hears first; the class check passes only TripDAOListener entries on to the cast.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TripDAOListener.class) {
        TripDAOEvent event = new TripDAOEvent(project, trip);
        ((TripDAOListener)listeners[i+1]).tripAdded(event);
      }
    }
  }

  protected void fireTripRemoved(Project project, Trip trip) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TripDAOListener.class) {
        TripDAOEvent event = new TripDAOEvent(project, trip);
        ((TripDAOListener)listeners[i+1]).tripRemoved(event);
      }
    }
  }

  /**
   * Only the Trip goes into the event, so listeners of tripChanged get no Project.
   */
  protected void fireTripChanged(Trip trip) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TripDAOListener.class) {
        TripDAOEvent event = new TripDAOEvent(trip);
        ((TripDAOListener)listeners[i+1]).tripChanged(event);
      }
    }
  }

  protected void fireTripMoved(Project project, Trip trip) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TripDAOListener.class) {
        TripDAOEvent event = new TripDAOEvent(project, trip);
        ((TripDAOListener)listeners[i+1]).tripMoved(event);
      }
    }
  }

  /**
   * Builds the event from an Item and the Trip; fireTripDetached does the same for tripDetached.
   */
  protected void fireTripAttached(Item item, Trip trip) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TripDAOListener.class) {
        TripDAOEvent event = new TripDAOEvent(item, trip);
        ((TripDAOListener)listeners[i+1]).tripAttached(event);
      }
    }
  }

  protected void fireTripDetached(Item item, Trip trip) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TripDAOListener.class) {
        TripDAOEvent event = new TripDAOEvent(item, trip);
        ((TripDAOListener)listeners[i+1]).tripDetached(event);
      }
    }
  }
}
