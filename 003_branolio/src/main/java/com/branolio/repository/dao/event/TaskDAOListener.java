package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for tasks being added, removed, moved or changed, each receiving a TaskDAOEvent.
 */
public interface TaskDAOListener extends EventListener {
	
	void taskAdded(TaskDAOEvent evt);
	void taskRemoved(TaskDAOEvent evt);
	void taskMoved(TaskDAOEvent evt);
	void taskChanged(TaskDAOEvent evt);
	
}
