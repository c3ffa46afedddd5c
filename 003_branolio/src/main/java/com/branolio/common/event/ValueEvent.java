package com.branolio.common.event;

import com.branolio.common.settings.Setting;

import java.util.EventObject;

/**
 * Carries the setting whose value changed and its values before and after the change. Neither
 * value is checked, so either may be null. Only source must be non-null.
 */
public class ValueEvent extends EventObject {

	private Setting owner;
	private Object oldValue;
	private Object newValue;
	
	/**
	 * Constructs a prototypical ValueEvent.
	 * @param source the Object on which the Event initially occurred.
	 * @param owner the setting whose value changed
	 * @param oldValue the value before the change
	 * @param newValue the value after the change
	 * @exception IllegalArgumentException if source is null.
	 */
	public ValueEvent(Object source, Setting owner, Object oldValue, Object newValue) {
		super(source);
		this.owner = owner;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	/**
	 * @return the newValue
	 */
	public final Object getNewValue() {
		return newValue;
	}
	
	/**
	 * @return the oldValue
	 */
	public final Object getOldValue() {
		return oldValue;
	}

	/**
	 * @return the owner
	 */
	public final Setting getOwner() {
		return owner;
	}
}
