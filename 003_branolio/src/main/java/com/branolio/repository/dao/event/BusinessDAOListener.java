/*
 * Callback interface that receives BusinessDAOEvent notifications about a changed business.
 */
package com.branolio.repository.dao.event;

import java.util.EventListener;

public interface BusinessDAOListener extends EventListener {
	
	void businessChanged(BusinessDAOEvent evt);

}
