/*
 * Base for the tax DAOs: it keeps the DAOAccess given to the constructor for subclasses and a
 * Swing EventListenerList of TaxDAOListener. Subclasses call fireTaxChanged or fireTaxGroupChanged
 * after they change data, and each registered listener gets its own new TaxDAOEvent.
 */
package com.branolio.repository.dao;

import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.dao.event.TaxDAOEvent;
import com.branolio.repository.dao.event.TaxDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractTaxDAO implements TaxDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractTaxDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addTaxDAOListener(TaxDAOListener listener) {
    this.listenerList.add(TaxDAOListener.class, listener);
  }

  public void removeTaxDAOListener(TaxDAOListener listener) {
    this.listenerList.remove(TaxDAOListener.class, listener);
  }

  protected void fireTaxChanged(Tax tax) {
    Object[] listeners = this.listenerList.getListenerList();

    // getListenerList returns a flat array of (class, listener) pairs, so the loop steps by two
    // from the last pair and listeners are told in reverse order of registration; with no
    // listeners the array is empty and nothing runs.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaxDAOListener.class) {
        TaxDAOEvent event = new TaxDAOEvent(tax);
        ((TaxDAOListener)listeners[i+1]).taxChanged(event);
      }
    }
  }

  protected void fireTaxGroupChanged(TaxGroup taxGroup) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaxDAOListener.class) {
        TaxDAOEvent event = new TaxDAOEvent(taxGroup);
        ((TaxDAOListener)listeners[i+1]).taxGroupChanged(event);
      }
    }
  }
}
