/*
 * Holds the DAOAccess for subclasses and a Swing EventListenerList of ClientDAOListener, and
 * notifies those listeners when a client is added to or removed from a business, or changed. The
 * fire methods are protected, so only subclasses and the package can raise these events.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractClientDAO implements ClientDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractClientDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addClientDAOListener(ClientDAOListener listener) {
    this.listenerList.add(ClientDAOListener.class, listener);
  }

  public void removeClientDAOListener(ClientDAOListener listener) {
    this.listenerList.remove(ClientDAOListener.class, listener);
  }

  protected void fireClientAdded(Business business, Client client) {
    Object[] listeners = this.listenerList.getListenerList();

    // The list is a flat array of class and listener pairs, walked backwards. With A then B
    // registered, it is [class, A, class, B], so i starts at 2 for B and then moves to 0 for A. An
    // exception thrown by a listener stops the rest.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ClientDAOListener.class) {
        ClientDAOEvent event = new ClientDAOEvent(business, client);
        ((ClientDAOListener)listeners[i+1]).clientAdded(event);
      }
    }
  }

  protected void fireClientRemoved(Business business, Client client) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ClientDAOListener.class) {
        ClientDAOEvent event = new ClientDAOEvent(business, client);
        ((ClientDAOListener)listeners[i+1]).clientRemoved(event);
      }
    }
  }

  protected void fireClientChanged(Client client) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ClientDAOListener.class) {
        // This event carries only the client, with no business.
        ClientDAOEvent event = new ClientDAOEvent(client);
        ((ClientDAOListener)listeners[i+1]).clientChanged(event);
      }
    }
  }
}
