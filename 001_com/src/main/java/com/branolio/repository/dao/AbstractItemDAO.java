/*
 * Lets item listeners register and gives subclasses protected fire methods that tell each listener
 * about an added, removed, changed, attached or detached item. Each fire method wraps its
 * arguments in a new ItemDAOEvent for each listener. Add and remove pair the item with its
 * invoice, attach and detach pair it with a task, and change sends the item alone. Subclasses
 * reach storage through the protected dao handle and call a fire method once their change is made.
 */
package com.branolio.repository.dao;

import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.repository.dao.event.ItemDAOEvent;
import com.branolio.repository.dao.event.ItemDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractItemDAO implements ItemDAO {
  private EventListenerList listenerList;
  /**
   * Access handle for subclasses, stored exactly as the constructor receives it.
   */
  protected DAOAccess dao;

  public AbstractItemDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addItemDAOListener(ItemDAOListener listener) {
    this.listenerList.add(ItemDAOListener.class, listener);
  }

  public void removeItemDAOListener(ItemDAOListener listener) {
    this.listenerList.remove(ItemDAOListener.class, listener);
  }

  protected void fireItemAdded(Invoice invoice, Item item) {
    Object[] listeners = this.listenerList.getListenerList();

    // Runs backwards over the class-listener pairs, so later registrations are notified first. An
    // exception thrown by one listener ends the loop, and the listeners that precede it in the
    // list are not told.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ItemDAOListener.class) {
        ItemDAOEvent event = new ItemDAOEvent(invoice, item);
        ((ItemDAOListener)listeners[i+1]).itemAdded(event);
      }
    }
  }

  protected void fireItemRemoved(Invoice invoice, Item item) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ItemDAOListener.class) {
        ItemDAOEvent event = new ItemDAOEvent(invoice, item);
        ((ItemDAOListener)listeners[i+1]).itemRemoved(event);
      }
    }
  }

  protected void fireItemChanged(Item item) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ItemDAOListener.class) {
        ItemDAOEvent event = new ItemDAOEvent(item);
        ((ItemDAOListener)listeners[i+1]).itemChanged(event);
      }
    }
  }

  protected void fireItemAttached(Task task, Item item) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ItemDAOListener.class) {
        ItemDAOEvent event = new ItemDAOEvent(task, item);
        ((ItemDAOListener)listeners[i+1]).itemAttached(event);
      }
    }
  }

  protected void fireItemDetached(Task task, Item item) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ItemDAOListener.class) {
        ItemDAOEvent event = new ItemDAOEvent(task, item);
        ((ItemDAOListener)listeners[i+1]).itemDetached(event);
      }
    }
  }
}
