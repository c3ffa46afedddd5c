/*
 * Records sync points in an in-memory list, each stamped with the current time and the journal
 * entry id current at that moment.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.JournalChanges;
import com.branolio.data.SyncEntry;
import com.branolio.repository.dao.SyncEntryDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncEntryDAOMemory implements SyncEntryDAO {

	protected List<SyncEntry> syncEntries = new ArrayList<SyncEntry>();

	/**
	 * Pre-incremented before use, so the first sync entry gets id 1, the next 2, and so on.
	 */
	private long syncEntryIdCounter = 0;

	public void addSyncEntry(JournalChanges changes) {
		SyncEntry s = new SyncEntry(new Date(), changes.getCurrentJournalEntryId());
		s.setId(++syncEntryIdCounter);
		syncEntries.add(s);
	}

	public SyncEntry getLatestSyncEntry() {
		// The latest entry is the last one appended; with no syncs yet the result is null.
		if (!syncEntries.isEmpty()) {
			return syncEntries.get(syncEntries.size()-1);
		} else {
			return null;
		}
	}

}
