package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for time entries being moved, changed, added, removed, attached or detached, each
 * receiving a TimeEntryDAOEvent.
 */
public interface TimeEntryDAOListener extends EventListener {
	
	void timeEntryMoved(TimeEntryDAOEvent evt);
	void timeEntryChanged(TimeEntryDAOEvent evt);
	
	void timeEntryAdded(TimeEntryDAOEvent evt);
	void timeEntryRemoved(TimeEntryDAOEvent evt);
	
	void timeEntryAttached(TimeEntryDAOEvent evt);
	void timeEntryDetached(TimeEntryDAOEvent evt);

}
