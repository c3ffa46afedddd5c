/*
 * Base for business DAOs that keeps a registry of BusinessDAOListener objects and a DAOAccess
 * handle for subclasses, which call fireBusinessChanged after altering a business to notify every
 * registered listener.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractBusinessDAO implements BusinessDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractBusinessDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addBusinessDAOListener(BusinessDAOListener listener) {
    this.listenerList.add(BusinessDAOListener.class, listener);
  }

  public void removeBusinessDAOListener(BusinessDAOListener listener) {
    this.listenerList.remove(BusinessDAOListener.class, listener);
  }

  protected void fireBusinessChanged(Business business) {
    Object[] listeners = this.listenerList.getListenerList();

    // EventListenerList stores flat class/listener pairs, so the loop steps back two at a time;
    // the most recently added listener is notified first, and each one gets its own new event.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == BusinessDAOListener.class) {
        BusinessDAOEvent event = new BusinessDAOEvent(business);
        ((BusinessDAOListener)listeners[i+1]).businessChanged(event);
      }
    }
  }
}
