/*
 * Keeps BusinessDAOListener registrations in a Swing EventListenerList, so implementations only
 * need to call fireBusinessChanged to notify every registered listener.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;

import javax.swing.event.EventListenerList;

public abstract class AbstractBusinessDAO implements BusinessDAO {

	private EventListenerList listenerList = new EventListenerList();
	
	@Override
	public void addBusinessDAOListener(BusinessDAOListener listener) {
		listenerList.add(BusinessDAOListener.class, listener);
	}
	
	@Override
	public void removeBusinessDAOListener(BusinessDAOListener listener) {
		listenerList.remove(BusinessDAOListener.class, listener);
	}

	protected void fireBusinessChanged(Business business) {
		// The array holds class and listener pairs, so the loop visits even indexes from length-2
		// down. With two listeners (length 4) it checks 2 then 0, and each listener gets its own
		// new event.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == BusinessDAOListener.class) {
				((BusinessDAOListener)listeners[i+1]).businessChanged(new BusinessDAOEvent(business));
			}
		}
	}

}
