package com.branolio.repository.dao;

import com.branolio.data.Quote;
import com.branolio.data.QuoteItem;
import com.branolio.repository.dao.event.QuoteItemDAOEvent;
import com.branolio.repository.dao.event.QuoteItemDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractQuoteItemDAO implements QuoteItemDAO {
  private EventListenerList listenerList;

  public AbstractQuoteItemDAO() {
    listenerList = new EventListenerList();
  }

  public void addQuoteItemDAOListener(QuoteItemDAOListener listener) {
    this.listenerList.add(QuoteItemDAOListener.class, listener);
  }

  public void removeQuoteItemDAOListener(QuoteItemDAOListener listener) {
    this.listenerList.remove(QuoteItemDAOListener.class, listener);
  }

  protected void fireQuoteItemAdded(Quote quote, QuoteItem quoteItem) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == QuoteItemDAOListener.class) {
        QuoteItemDAOEvent event = new QuoteItemDAOEvent(quote, quoteItem);
        ((QuoteItemDAOListener)listeners[i+1]).quoteItemAdded(event);
      }
    }
  }

  protected void fireQuoteItemRemoved(Quote quote, QuoteItem quoteItem) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == QuoteItemDAOListener.class) {
        QuoteItemDAOEvent event = new QuoteItemDAOEvent(quote, quoteItem);
        ((QuoteItemDAOListener)listeners[i+1]).quoteItemRemoved(event);
      }
    }
  }

  protected void fireQuoteItemChanged(QuoteItem quoteItem) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == QuoteItemDAOListener.class) {
        QuoteItemDAOEvent event = new QuoteItemDAOEvent(quoteItem);
        ((QuoteItemDAOListener)listeners[i+1]).quoteItemChanged(event);
      }
    }
  }
}
