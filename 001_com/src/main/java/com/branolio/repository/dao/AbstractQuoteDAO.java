package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Quote;
import com.branolio.repository.dao.event.QuoteDAOEvent;
import com.branolio.repository.dao.event.QuoteDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractQuoteDAO implements QuoteDAO {
  private EventListenerList listenerList;

  public AbstractQuoteDAO() {
    listenerList = new EventListenerList();
  }

  public void addQuoteDAOListener(QuoteDAOListener listener) {
    this.listenerList.add(QuoteDAOListener.class, listener);
  }

  public void removeQuoteDAOListener(QuoteDAOListener listener) {
    this.listenerList.remove(QuoteDAOListener.class, listener);
  }

  protected void fireQuoteAdded(Client client, Quote quote) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == QuoteDAOListener.class) {
        QuoteDAOEvent event = new QuoteDAOEvent(client, quote);
        ((QuoteDAOListener)listeners[i+1]).quoteAdded(event);
      }
    }
  }

  protected void fireQuoteRemoved(Client client, Quote quote) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == QuoteDAOListener.class) {
        QuoteDAOEvent event = new QuoteDAOEvent(client, quote);
        ((QuoteDAOListener)listeners[i+1]).quoteRemoved(event);
      }
    }
  }

  protected void fireQuoteChanged(Quote quote) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == QuoteDAOListener.class) {
        QuoteDAOEvent event = new QuoteDAOEvent(quote);
        ((QuoteDAOListener)listeners[i+1]).quoteChanged(event);
      }
    }
  }
}
