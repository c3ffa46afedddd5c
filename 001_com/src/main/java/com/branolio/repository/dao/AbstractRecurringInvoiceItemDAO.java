/*
 * Keeps listeners for the items of recurring invoices and gives subclasses methods to report an
 * item added to or removed from its recurring invoice, or changed. Each method creates one
 * RecurringInvoiceItemDAOEvent per listener and calls the matching listener method. Add and remove
 * carry the recurring invoice, and change carries only the item. Subclasses use the stored dao
 * handle for storage and then fire.
 */
package com.branolio.repository.dao;

import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.dao.event.RecurringInvoiceItemDAOEvent;
import com.branolio.repository.dao.event.RecurringInvoiceItemDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractRecurringInvoiceItemDAO implements RecurringInvoiceItemDAO {
  private EventListenerList listenerList;
  /**
   * Shared with subclasses and set once by the constructor, as given.
   */
  protected DAOAccess dao;

  public AbstractRecurringInvoiceItemDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addRecurringInvoiceItemDAOListener(RecurringInvoiceItemDAOListener listener) {
    this.listenerList.add(RecurringInvoiceItemDAOListener.class, listener);
  }

  public void removeRecurringInvoiceItemDAOListener(RecurringInvoiceItemDAOListener listener) {
    this.listenerList.remove(RecurringInvoiceItemDAOListener.class, listener);
  }

  protected void fireRecurringInvoiceItemAdded(RecurringInvoice recurringInvoice, RecurringInvoiceItem recurringInvoiceItem) {
    Object[] listeners = this.listenerList.getListenerList();

    // The list stores class and listener side by side, so even indexes hold classes. Two listeners
    // give length 4, and i visits 2 then 0, notifying the later one first.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == RecurringInvoiceItemDAOListener.class) {
        RecurringInvoiceItemDAOEvent event = new RecurringInvoiceItemDAOEvent(recurringInvoice, recurringInvoiceItem);
        ((RecurringInvoiceItemDAOListener)listeners[i+1]).recurringInvoiceItemAdded(event);
      }
    }
  }

  protected void fireRecurringInvoiceItemRemoved(RecurringInvoice recurringInvoice, RecurringInvoiceItem recurringInvoiceItem) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == RecurringInvoiceItemDAOListener.class) {
        RecurringInvoiceItemDAOEvent event = new RecurringInvoiceItemDAOEvent(recurringInvoice, recurringInvoiceItem);
        ((RecurringInvoiceItemDAOListener)listeners[i+1]).recurringInvoiceItemRemoved(event);
      }
    }
  }

  /**
   * Listeners get no recurring invoice on a change event, only the item.
   */
  protected void fireRecurringInvoiceItemChanged(RecurringInvoiceItem recurringInvoiceItem) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == RecurringInvoiceItemDAOListener.class) {
        RecurringInvoiceItemDAOEvent event = new RecurringInvoiceItemDAOEvent(recurringInvoiceItem);
        ((RecurringInvoiceItemDAOListener)listeners[i+1]).recurringInvoiceItemChanged(event);
      }
    }
  }
}
