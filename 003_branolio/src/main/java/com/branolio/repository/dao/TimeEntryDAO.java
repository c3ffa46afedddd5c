/*
 * Holds storage operations for time entries. addTimeEntry places an entry under a task, while
 * attachTimeEntry and detachTimeEntry link it to or unlink it from an invoice item, as SyncUtils
 * does when items are added or deleted.
 */
package com.branolio.repository.dao;

import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

import java.util.List;

public interface TimeEntryDAO {

	void persist(TimeEntry timeEntry);
	void addTimeEntry(Task task, TimeEntry timeEntry);
	/**
	 * SyncUtils calls this, not detachTimeEntry, for entries missing from the source task during
	 * task sync.
	 */
	void removeTimeEntry(TimeEntry timeEntry);
	void attachTimeEntry(Item item, TimeEntry timeEntry);
	void detachTimeEntry(TimeEntry timeEntry);
	
	List<String> getTags();

	void moveTimeEntry(TimeEntry timeEntry, Task destTask);

	void addTimeEntryDAOListener(TimeEntryDAOListener listener);
	void removeTimeEntryDAOListener(TimeEntryDAOListener listener);
	
}
