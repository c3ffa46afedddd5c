package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for items being added, removed, changed, attached or detached, each taking an
 * ItemDAOEvent.
 */
public interface ItemDAOListener extends EventListener {
	
	void itemAdded(ItemDAOEvent evt);
	void itemRemoved(ItemDAOEvent evt);
	void itemChanged(ItemDAOEvent evt);
	
	void itemAttached(ItemDAOEvent evt);
	void itemDetached(ItemDAOEvent evt);
	
}
