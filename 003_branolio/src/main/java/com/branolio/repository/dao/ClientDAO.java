/*
 * Declares how clients are saved, added to or removed from a Business, and how listeners for
 * client changes are registered.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.dao.event.ClientDAOListener;

public interface ClientDAO {

	public void persist(Client client);
	
	public void addClient(Business business, Client client);

	public void removeClient(Client client);

	public void addClientDAOListener(ClientDAOListener listener);

	public void removeClientDAOListener(ClientDAOListener listener);

}
