/*
 * Carries a Client, optionally with its Business, to ClientDAOListener callbacks; the source is
 * the Business when given, otherwise the Client.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Business;
import com.branolio.data.Client;

import java.util.EventObject;

public class ClientDAOEvent extends EventObject {
	
	private Client client;
	private Business business;

	/**
	 * Business stays null here, so getBusiness returns null.
	 */
	public ClientDAOEvent(Client client) {
		super(client);
		this.client = client;
	}
	
	/**
	 * A null business throws IllegalArgumentException, because it becomes the source.
	 */
	public ClientDAOEvent(Business business, Client client) {
		super(business);
		this.business = business;
		this.client = client;
	}
	
	public Business getBusiness() {
		return business;
	}
	
	public Client getClient() {
		return client;
	}

}
