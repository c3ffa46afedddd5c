/*
 * Turns Hibernate's post-delete event into a DELETE journal entry for a deleted BaseObject. The
 * remove methods of the DAOs in this package add no journal entry themselves, so their deletions
 * reach the journal this way.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.BaseObject;
import com.branolio.data.JournalOperation;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.JournalEntryDAO;

import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;

/**
 * Hibernate PostDeleteEventListener class, whose instance will record deleted BaseObjects into the
 * journal.
 */
public class DeletedObjectsHandler implements PostDeleteEventListener {

  public void onPostDelete(PostDeleteEvent event) {
    // Entities that are not BaseObjects are ignored and get no entry.
    if (event.getEntity() instanceof BaseObject) {
      // The listener holds no DAOAccess of its own, so it takes one from the Repository singleton
      // each time the event fires.
      DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
      JournalEntryDAO jeDAO = daoAccess.getJournalEntryDAO();
      jeDAO.addJournalEntry((BaseObject) event.getEntity(),
          JournalOperation.DELETE);
    }
  }

}
