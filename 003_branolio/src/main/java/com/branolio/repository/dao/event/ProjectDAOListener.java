package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for project additions, removals and changes, each receiving a ProjectDAOEvent.
 */
public interface ProjectDAOListener extends EventListener {
	
	void projectAdded(ProjectDAOEvent evt);
	void projectRemoved(ProjectDAOEvent evt);
	void projectChanged(ProjectDAOEvent evt);
	
}
