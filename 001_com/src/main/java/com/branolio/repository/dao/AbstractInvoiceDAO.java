/*
 * Keeps a registry of invoice listeners and gives subclasses a protected fire method for each kind
 * of change. Each fire method builds an InvoiceDAOEvent and calls the matching listener method on
 * every registered listener. Subclasses do the storage work through the shared dao handle, then
 * call the fire method that fits the change. Added and removed events carry the owning client,
 * attached and detached events carry the recurring invoice, and changed events carry the invoice
 * alone.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.event.InvoiceDAOEvent;
import com.branolio.repository.dao.event.InvoiceDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractInvoiceDAO implements InvoiceDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractInvoiceDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  /**
   * The listener list keeps duplicates, so a listener added twice hears each event twice and needs
   * two removals.
   */
  public void addInvoiceDAOListener(InvoiceDAOListener listener) {
    this.listenerList.add(InvoiceDAOListener.class, listener);
  }

  public void removeInvoiceDAOListener(InvoiceDAOListener listener) {
    this.listenerList.remove(InvoiceDAOListener.class, listener);
  }

  protected void fireInvoiceAdded(Client client, Invoice invoice) {
    Object[] listeners = this.listenerList.getListenerList();

    // Entries come in class-listener pairs, so the loop steps by two from the last pair: with two
    // listeners the array length is 4 and i takes 2, then 0. The newest listener is told first,
    // and an empty list starts at -2 and fires nothing.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == InvoiceDAOListener.class) {
        InvoiceDAOEvent event = new InvoiceDAOEvent(client, invoice);
        ((InvoiceDAOListener)listeners[i+1]).invoiceAdded(event);
      }
    }
  }

  protected void fireInvoiceRemoved(Client client, Invoice invoice) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == InvoiceDAOListener.class) {
        InvoiceDAOEvent event = new InvoiceDAOEvent(client, invoice);
        ((InvoiceDAOListener)listeners[i+1]).invoiceRemoved(event);
      }
    }
  }

  protected void fireInvoiceChanged(Invoice invoice) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == InvoiceDAOListener.class) {
        InvoiceDAOEvent event = new InvoiceDAOEvent(invoice);
        ((InvoiceDAOListener)listeners[i+1]).invoiceChanged(event);
      }
    }
  }

  protected void fireInvoiceAttached(RecurringInvoice recurringInvoice, Invoice invoice) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == InvoiceDAOListener.class) {
        InvoiceDAOEvent event = new InvoiceDAOEvent(recurringInvoice, invoice);
        ((InvoiceDAOListener)listeners[i+1]).invoiceAttached(event);
      }
    }
  }

  protected void fireInvoiceDetached(RecurringInvoice recurringInvoice, Invoice invoice) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == InvoiceDAOListener.class) {
        InvoiceDAOEvent event = new InvoiceDAOEvent(recurringInvoice, invoice);
        ((InvoiceDAOListener)listeners[i+1]).invoiceDetached(event);
      }
    }
  }
}
