/*
 * Manages recurring-invoice listeners and lets subclasses announce a recurring invoice added to or
 * removed from a client, or changed. Each fire method loops over the registered listeners newest
 * first and gives each one its own RecurringInvoiceDAOEvent. The client is included for add and
 * remove but not for change. Subclasses keep the dao handle and fire after their change.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.event.RecurringInvoiceDAOEvent;
import com.branolio.repository.dao.event.RecurringInvoiceDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractRecurringInvoiceDAO implements RecurringInvoiceDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractRecurringInvoiceDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addRecurringInvoiceDAOListener(RecurringInvoiceDAOListener listener) {
    this.listenerList.add(RecurringInvoiceDAOListener.class, listener);
  }

  /**
   * Removes a single registration, the latest one for that listener if it was added more than
   * once.
   */
  public void removeRecurringInvoiceDAOListener(RecurringInvoiceDAOListener listener) {
    this.listenerList.remove(RecurringInvoiceDAOListener.class, listener);
  }

  protected void fireRecurringInvoiceAdded(Client client, RecurringInvoice recurringInvoice) {
    Object[] listeners = this.listenerList.getListenerList();

    // An empty list gives length 0, so i starts at -2 and no event is built. An exception from a
    // listener leaves the rest of the loop unrun.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == RecurringInvoiceDAOListener.class) {
        RecurringInvoiceDAOEvent event = new RecurringInvoiceDAOEvent(client, recurringInvoice);
        ((RecurringInvoiceDAOListener)listeners[i+1]).recurringInvoiceAdded(event);
      }
    }
  }

  protected void fireRecurringInvoiceRemoved(Client client, RecurringInvoice recurringInvoice) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == RecurringInvoiceDAOListener.class) {
        RecurringInvoiceDAOEvent event = new RecurringInvoiceDAOEvent(client, recurringInvoice);
        ((RecurringInvoiceDAOListener)listeners[i+1]).recurringInvoiceRemoved(event);
      }
    }
  }

  protected void fireRecurringInvoiceChanged(RecurringInvoice recurringInvoice) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == RecurringInvoiceDAOListener.class) {
        RecurringInvoiceDAOEvent event = new RecurringInvoiceDAOEvent(recurringInvoice);
        ((RecurringInvoiceDAOListener)listeners[i+1]).recurringInvoiceChanged(event);
      }
    }
  }
}
