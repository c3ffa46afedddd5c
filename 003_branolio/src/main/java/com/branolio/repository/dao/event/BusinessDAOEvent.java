/*
 * Wraps a Business as an EventObject whose source is that same Business; a null Business makes the
 * constructor throw IllegalArgumentException.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Business;

import java.util.EventObject;

public class BusinessDAOEvent extends EventObject {
	
	private Business business;

	public BusinessDAOEvent(Business business) {
		super(business);
		this.business = business;
	}
	
	public Business getBusiness() {
		return business;
	}
	
}
