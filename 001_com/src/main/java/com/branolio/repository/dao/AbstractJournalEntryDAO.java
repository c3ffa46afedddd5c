/*
 * Holds journal-entry listeners and lets subclasses announce that an entry was added or deleted.
 * Each such call builds a JournalEntryDAOEvent that carries only the entry. It keeps no
 * data-access handle and only manages listeners.
 */
package com.branolio.repository.dao;

import com.branolio.data.JournalEntry;
import com.branolio.repository.dao.event.JournalEntryDAOEvent;
import com.branolio.repository.dao.event.JournalEntryDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractJournalEntryDAO implements JournalEntryDAO {
  private EventListenerList listenerList;

  public AbstractJournalEntryDAO() {
    listenerList = new EventListenerList();
  }

  public void addJournalEntryDAOListener(JournalEntryDAOListener listener) {
    this.listenerList.add(JournalEntryDAOListener.class, listener);
  }

  public void removeJournalEntryDAOListener(JournalEntryDAOListener listener) {
    this.listenerList.remove(JournalEntryDAOListener.class, listener);
  }

  protected void fireJournalEntryAdded(JournalEntry journalEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    // Pairs sit at even indexes, with the listener right after its class. Starting at length-2 and
    // stepping down by two visits each pair from newest to oldest: one listener gives length 2 and
    // a single pass at i = 0.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == JournalEntryDAOListener.class) {
        JournalEntryDAOEvent event = new JournalEntryDAOEvent(journalEntry);
        ((JournalEntryDAOListener)listeners[i+1]).journalEntryAdded(event);
      }
    }
  }

  protected void fireJournalEntryDeleted(JournalEntry journalEntry) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == JournalEntryDAOListener.class) {
        JournalEntryDAOEvent event = new JournalEntryDAOEvent(journalEntry);
        ((JournalEntryDAOListener)listeners[i+1]).journalEntryDeleted(event);
      }
    }
  }
}
