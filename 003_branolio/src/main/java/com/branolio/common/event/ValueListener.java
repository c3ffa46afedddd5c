package com.branolio.common.event;

import java.util.EventListener;

/**
 * A {@link ValueListener} is notified whenever the {@link ValueEvent#getOwner() setting} 
 * it registered for changes its value.
 */
public interface ValueListener extends EventListener {
	
	/**
	 * Called with the event that names the changed setting and its old and new values.
	 */
	void valueChanged(ValueEvent event);

}
