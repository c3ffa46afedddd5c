/*
 * Callbacks for client changes, additions and removals, each receiving a ClientDAOEvent.
 */
package com.branolio.repository.dao.event;

import java.util.EventListener;

public interface ClientDAOListener extends EventListener {
	
	void clientChanged(ClientDAOEvent evt);
	void clientAdded(ClientDAOEvent evt);
	void clientRemoved(ClientDAOEvent evt);
	
}
