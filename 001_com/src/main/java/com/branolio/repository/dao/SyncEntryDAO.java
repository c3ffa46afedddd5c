/*
 * Records a sync entry from journal changes and returns the latest one.
 */
package com.branolio.repository.dao;

import com.branolio.data.JournalChanges;
import com.branolio.data.SyncEntry;

public interface SyncEntryDAO {
  public void addSyncEntry(JournalChanges journalChanges);
  public SyncEntry getLatestSyncEntry();
}
