/*
 * Keeps the DAOAccess for subclasses and a Swing EventListenerList of DepositDAOListener, and
 * tells those listeners of five kinds of change: a deposit added to or removed from a client,
 * changed, or attached to or detached from a payment. Each fire method walks the pair array from
 * the end, so the listener added last hears first, and it builds a new event for each listener.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Payment;
import com.branolio.repository.dao.event.DepositDAOEvent;
import com.branolio.repository.dao.event.DepositDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractDepositDAO implements DepositDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractDepositDAO(DAOAccess dao) {
    // The list is created once here and never replaced, so listeners registered on this DAO stay
    // until they are removed.
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addDepositDAOListener(DepositDAOListener listener) {
    this.listenerList.add(DepositDAOListener.class, listener);
  }

  public void removeDepositDAOListener(DepositDAOListener listener) {
    this.listenerList.remove(DepositDAOListener.class, listener);
  }

  protected void fireDepositAdded(Client client, Deposit deposit) {
    Object[] listeners = this.listenerList.getListenerList();

    // With no listener registered, the array has length 0, so i starts at -2 and the loop body
    // never runs.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == DepositDAOListener.class) {
        DepositDAOEvent event = new DepositDAOEvent(client, deposit);
        ((DepositDAOListener)listeners[i+1]).depositAdded(event);
      }
    }
  }

  protected void fireDepositRemoved(Client client, Deposit deposit) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == DepositDAOListener.class) {
        DepositDAOEvent event = new DepositDAOEvent(client, deposit);
        ((DepositDAOListener)listeners[i+1]).depositRemoved(event);
      }
    }
  }

  /**
   * Only the deposit goes into this event, with no client or payment.
   */
  protected void fireDepositChanged(Deposit deposit) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == DepositDAOListener.class) {
        DepositDAOEvent event = new DepositDAOEvent(deposit);
        ((DepositDAOListener)listeners[i+1]).depositChanged(event);
      }
    }
  }

  /**
   * Attach and detach events carry the payment in place of a client.
   */
  protected void fireDepositAttached(Payment payment, Deposit deposit) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == DepositDAOListener.class) {
        DepositDAOEvent event = new DepositDAOEvent(payment, deposit);
        ((DepositDAOListener)listeners[i+1]).depositAttached(event);
      }
    }
  }

  protected void fireDepositDetached(Payment payment, Deposit deposit) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == DepositDAOListener.class) {
        DepositDAOEvent event = new DepositDAOEvent(payment, deposit);
        ((DepositDAOListener)listeners[i+1]).depositDetached(event);
      }
    }
  }
}
