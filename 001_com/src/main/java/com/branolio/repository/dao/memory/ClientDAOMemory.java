/*
 * Keeps clients inside their owning Business. Each change first edits the business's clients, then
 * logs through the shared DAOAccess, then fires the matching event, so listeners run after the
 * graph has changed.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.JournalOperation;
import com.branolio.repository.dao.AbstractClientDAO;
import com.branolio.repository.dao.DAOAccess;

public class ClientDAOMemory extends AbstractClientDAO {

    public ClientDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(Client client) {
        this.dao.addJournalEntryAndUpdateObject(client, JournalOperation.UPDATE);
        fireClientChanged(client);
    }

    @Override
    public void addClient(Business business, Client client) {
        business.addClient(client);
        this.dao.addJournalEntryAndUpdateObject(client, JournalOperation.CREATE);
        fireClientAdded(business, client);
    }

    @Override
    public void removeClient(Client client) {
        // The owner is read before detaching so the event can still receive it. Deletion goes
        // straight to the journal DAO with DELETE, not through addJournalEntryAndUpdateObject.
        Business business = client.getBusiness();
        business.removeClient(client);
        this.dao.getJournalEntryDAO().addJournalEntry(client, JournalOperation.DELETE);
        fireClientRemoved(business, client);
    }
}
