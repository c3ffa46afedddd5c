package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for products being moved, added, removed, changed, attached or detached, each
 * receiving a ProductDAOEvent.
 */
public interface ProductDAOListener extends EventListener {
	
	void productMoved(ProductDAOEvent evt);
	void productAdded(ProductDAOEvent evt);
	void productRemoved(ProductDAOEvent evt);
	void productChanged(ProductDAOEvent evt);
	
	void productAttached(ProductDAOEvent evt);
	void productDetached(ProductDAOEvent evt);

}
