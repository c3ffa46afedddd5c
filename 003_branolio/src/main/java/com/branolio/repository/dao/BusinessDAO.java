/*
 * Declares how a Business is saved and how listeners for its changes are registered;
 * AbstractBusinessDAO supplies the listener half.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.repository.dao.event.BusinessDAOListener;

public interface BusinessDAO {

	public void persist(Business business);
	
	public void addBusinessDAOListener(BusinessDAOListener listener);

	public void removeBusinessDAOListener(BusinessDAOListener listener);
	
}
