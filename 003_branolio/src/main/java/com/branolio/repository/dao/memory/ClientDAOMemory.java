/*
 * Keeps clients in memory by editing the owning Business's client collection directly, then
 * calling the matching added, removed or changed fire method.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.dao.AbstractClientDAO;

public class ClientDAOMemory extends AbstractClientDAO {

    public void persist(Client client) {
        fireClientChanged(client);
    }

    public void addClient(Business business, Client client) {
        business.addClient(client);
        fireClientAdded(business, client);
    }

    /**
     * The owner is read from the client itself, so a client with no business throws
     * NullPointerException before any event fires.
     */
    public void removeClient(Client client) {
        Business business = client.getBusiness();
        business.removeClient(client);
        fireClientRemoved(business, client);
    }
}
