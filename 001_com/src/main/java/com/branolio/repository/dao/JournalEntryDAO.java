/*
 * Contract for the change journal: records an operation on an object and returns a Long entry id,
 * deletes journal entries for an object given as an instance or as class and UUID, and lists
 * entries overall or for one object, optionally starting from a given entry id.
 */
package com.branolio.repository.dao;

import com.branolio.data.BaseObject;
import com.branolio.data.JournalEntry;
import com.branolio.data.JournalOperation;
import com.branolio.repository.dao.event.JournalEntryDAOListener;

import java.util.List;
import java.util.UUID;

public interface JournalEntryDAO {
  public Long addJournalEntry(BaseObject object, JournalOperation operation);
  public void deleteJournalEntry(BaseObject object);
  public void deleteJournalEntry(Class objectClass, UUID objectId);

  public Long getCurrentJournalEntryId();

  public List<JournalEntry> getJournalEntries(Long fromJournalEntryId);
  public List<JournalEntry> getJournalEntries(Class objectClass, UUID objectId);
  public List<JournalEntry> getJournalEntries(Class objectClass, UUID objectId, Long fromJournalEntryId);

  public void addJournalEntryDAOListener(JournalEntryDAOListener listener);
  public void removeJournalEntryDAOListener(JournalEntryDAOListener listener);
}
