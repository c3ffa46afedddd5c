/*
 * Holds one Business in memory and sends its creation and updates to the shared DAOAccess journal
 * call; only updates notify listeners.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.repository.dao.AbstractBusinessDAO;
import com.branolio.repository.dao.DAOAccess;

public class BusinessDAOMemory extends AbstractBusinessDAO {

    /**
     * The only business slot. It is null until addBusiness runs, each later call replaces it, and
     * persist never changes it.
     */
    private Business business;

    public BusinessDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public Business getBusiness() {
        return business;
    }

    @Override
    public void addBusiness(Business business) {
        this.business = business;
        this.dao.addJournalEntryAndUpdateObject(business, JournalOperation.CREATE);
    }

    @Override
    public void persist(Business business) {
        this.dao.addJournalEntryAndUpdateObject(business, JournalOperation.UPDATE);
        fireBusinessChanged(business);
    }
}
