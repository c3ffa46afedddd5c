package com.branolio.repository.dao.hibernate;

import java.util.Date;

/**
 * Representa una accion en la base de datos.
 */
public class HibernateHistoryAction {

	/**
	 * One of "insert", "delete" or "update", set only by the factory methods below.
	 */
	protected String type;
	protected Date timestamp;
	protected Object entity;
	protected Class clazz;
	
	/**
	 * entity must not be null, because getClass() on null throws NullPointerException. clazz
	 * records the entity's runtime class at creation.
	 */
	private HibernateHistoryAction(Date timestamp, Object entity, String type) {
		this.timestamp = timestamp;
		this.entity = entity;
		this.type = type;
		this.clazz = entity.getClass();
	}

	
	/**
	 * Crea una entrada para una insercion
	 *
	 * @param entity the entity
	 * @return the hibernate history action
	 */
	public static HibernateHistoryAction createInsertAction(Object entity) {
		// The timestamp is when this action object is created.
		return new HibernateHistoryAction(new Date(), entity, "insert");
	}
	
	/**
	 * Crea una entrada para un delete.
	 *
	 * @param entity the entity
	 * @return the hibernate history action
	 */
	public static HibernateHistoryAction createDeleteAction(Object entity) {
		return new HibernateHistoryAction(new Date(), entity, "delete");
	}
	
	/**
	 * Create a entry for an update.
	 *
	 * @param entitiy the entitiy
	 * @return the hibernate history action
	 */
	public static HibernateHistoryAction createUpdateAction(Object entitiy) {
		return new HibernateHistoryAction(new Date(), entitiy, "update");
	}

}
