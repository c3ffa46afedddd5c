/*
 * Callbacks for deposits being added, removed, changed, attached or detached, each receiving a
 * DepositDAOEvent.
 */
package com.branolio.repository.dao.event;

import java.util.EventListener;

public interface DepositDAOListener extends EventListener {
	
	void depositAdded(DepositDAOEvent evt);
	void depositRemoved(DepositDAOEvent evt);
	void depositChanged(DepositDAOEvent evt);
	
	void depositAttached(DepositDAOEvent evt);
	void depositDetached(DepositDAOEvent evt);
	
}
