/*
 * Keeps listeners for person invitations and gives subclasses protected methods to announce an
 * invitation added to or removed from a business, or changed. Each method walks the registered
 * listeners and hands each one its own PersonInvitationDAOEvent. The add and remove forms carry
 * the business, and the change form carries only the invitation. Subclasses hold the dao handle
 * for storage and call these methods after making a change.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.PersonInvitation;
import com.branolio.repository.dao.event.PersonInvitationDAOEvent;
import com.branolio.repository.dao.event.PersonInvitationDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractPersonInvitationDAO implements PersonInvitationDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractPersonInvitationDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addPersonInvitationDAOListener(PersonInvitationDAOListener listener) {
    this.listenerList.add(PersonInvitationDAOListener.class, listener);
  }

  /**
   * Takes out one registration; a listener added more than once stays registered until each copy
   * is removed.
   */
  public void removePersonInvitationDAOListener(PersonInvitationDAOListener listener) {
    this.listenerList.remove(PersonInvitationDAOListener.class, listener);
  }

  protected void firePersonInvitationAdded(Business business, PersonInvitation personInvitation) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      // Only entries whose class is exactly the listener interface are notified, and since this
      // class adds nothing else to the list, every registered listener matches.
      if (listeners[i] == PersonInvitationDAOListener.class) {
        PersonInvitationDAOEvent event = new PersonInvitationDAOEvent(business, personInvitation);
        ((PersonInvitationDAOListener)listeners[i+1]).personInvitationAdded(event);
      }
    }
  }

  protected void firePersonInvitationRemoved(Business business, PersonInvitation personInvitation) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PersonInvitationDAOListener.class) {
        PersonInvitationDAOEvent event = new PersonInvitationDAOEvent(business, personInvitation);
        ((PersonInvitationDAOListener)listeners[i+1]).personInvitationRemoved(event);
      }
    }
  }

  protected void firePersonInvitationChanged(PersonInvitation personInvitation) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == PersonInvitationDAOListener.class) {
        PersonInvitationDAOEvent event = new PersonInvitationDAOEvent(personInvitation);
        ((PersonInvitationDAOListener)listeners[i+1]).personInvitationChanged(event);
      }
    }
  }
}
