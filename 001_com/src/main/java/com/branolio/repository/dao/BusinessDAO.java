/*
 * Contract for reading, adding and persisting the Business object, plus registering listeners for
 * its changes.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.repository.dao.event.BusinessDAOListener;

public interface BusinessDAO {
  public Business getBusiness();
  public void addBusiness(Business business);
  public void persist(Business business);

  public void addBusinessDAOListener(BusinessDAOListener listener);
  public void removeBusinessDAOListener(BusinessDAOListener listener);
}
