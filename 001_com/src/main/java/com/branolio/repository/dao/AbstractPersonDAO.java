/*
 * Tracks person listeners and lets subclasses report a person added to or removed from a business,
 * or a person changed. Each report calls the matching listener method on every registered listener
 * with a new PersonDAOEvent. Subclasses use the shared dao handle for storage and fire the event
 * after their own change.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.repository.dao.event.PersonDAOEvent;
import com.branolio.repository.dao.event.PersonDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractPersonDAO implements PersonDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractPersonDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addPersonDAOListener(PersonDAOListener listener) {
    this.listenerList.add(PersonDAOListener.class, listener);
  }

  public void removePersonDAOListener(PersonDAOListener listener) {
    this.listenerList.remove(PersonDAOListener.class, listener);
  }

  protected void firePersonAdded(Business business, Person person) {
    Object[] listeners = this.listenerList.getListenerList();

    // Steps through the class-listener pairs from the end, so the last registered listener hears
    // first. With three listeners the array length is 6 and i visits 4, 2 and 0.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PersonDAOListener.class) {
        PersonDAOEvent event = new PersonDAOEvent(business, person);
        ((PersonDAOListener)listeners[i+1]).personAdded(event);
      }
    }
  }

  protected void firePersonRemoved(Business business, Person person) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PersonDAOListener.class) {
        PersonDAOEvent event = new PersonDAOEvent(business, person);
        ((PersonDAOListener)listeners[i+1]).personRemoved(event);
      }
    }
  }

  /**
   * The changed event has no business, only the person.
   */
  protected void firePersonChanged(Person person) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PersonDAOListener.class) {
        PersonDAOEvent event = new PersonDAOEvent(person);
        ((PersonDAOListener)listeners[i+1]).personChanged(event);
      }
    }
  }
}
