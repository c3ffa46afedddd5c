/*
 * Records one change to a persisted entity: the kind of change as a string, the time the record
 * was built, the entity and its runtime class. Instances come only from the three static
 * factories, which differ just in that string.
 */
package com.branolio.dao.hibernate;

import java.util.Date;

public class HibernateHistoryAction {
	protected String type;
	protected Date timestamp;
	protected Object entity;
	protected Class clazz;

	private HibernateHistoryAction(Date timestamp, Object entity, String type) {
		this.timestamp = timestamp;
		this.entity = entity;
		this.type = type;
		// A null entity fails here with a NullPointerException.
		this.clazz = entity.getClass();
	}
	
	public static HibernateHistoryAction createInsertAction(Object entity) {
		return new HibernateHistoryAction(new Date(), entity, "insert");
	}
	
	public static HibernateHistoryAction createDeleteAction(Object entity) {
		return new HibernateHistoryAction(new Date(), entity, "delete");		
	}
	
	public static HibernateHistoryAction createUpdateAction(Object entity) {
		return new HibernateHistoryAction(new Date(), entity, "update");
	}
}
