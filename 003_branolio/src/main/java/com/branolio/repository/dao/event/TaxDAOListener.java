package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for a changed tax and a changed tax group, each taking a TaxDAOEvent.
 */
public interface TaxDAOListener extends EventListener {
	
	void taxChanged(TaxDAOEvent evt);
	void taxGroupChanged(TaxDAOEvent evt);
	
}
