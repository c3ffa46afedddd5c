package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for trips being added, removed, moved, changed, attached or detached, each receiving a
 * TripDAOEvent.
 */
public interface TripDAOListener extends EventListener {
	
	void tripAdded(TripDAOEvent evt);
	void tripRemoved(TripDAOEvent evt);
	void tripMoved(TripDAOEvent evt);
	void tripChanged(TripDAOEvent evt);
	
	void tripAttached(TripDAOEvent evt);
	void tripDetached(TripDAOEvent evt);

}
