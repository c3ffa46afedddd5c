/*
 * Base state shared by persisted data objects: a numeric id, an external id, a random UUID string
 * assigned at construction, and created/updated timestamps passed through
 * ObjectUtil.getPureUtilDate on every set. Subclasses call copyFrom to copy this common state
 * before copying their own fields.
 */
package com.branolio.data;

import com.branolio.util.sort.BaseObjectIdComparator;

import java.util.Date;

public abstract class BaseObject {
	
	protected Long id;
	protected String externalId;
	/**
	 * Every new instance starts with its own random UUID string; copyFrom overwrites it with the
	 * source's.
	 */
	protected String uuid = IdGenerator.createId();
	protected Date created;
	protected Date updated;
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public String getExternalId() {
		return externalId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = ObjectUtil.getPureUtilDate(created);
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = ObjectUtil.getPureUtilDate(updated);
	}	
	
	/**
	 * Copies everything except id, so a copy keeps the source's uuid until the caller replaces it.
	 */
	public void copyFrom(BaseObject object) {
		setExternalId(object.getExternalId());
		setUuid(object.getUuid());
		setCreated(object.getCreated());
		setUpdated(object.getUpdated());
	}
	
	public static BaseObjectIdComparator ID_COMPARATOR = new BaseObjectIdComparator(); 
}
