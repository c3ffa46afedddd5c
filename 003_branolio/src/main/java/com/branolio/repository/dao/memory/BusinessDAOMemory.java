/*
 * Implements business persistence in memory: persist stores nothing and only passes the business
 * to fireBusinessChanged.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.repository.dao.AbstractBusinessDAO;

public class BusinessDAOMemory extends AbstractBusinessDAO {

    public void persist(Business business) {
        fireBusinessChanged(business);
    }
}
