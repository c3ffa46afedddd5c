package com.branolio.repository.dao.event;

import java.util.EventListener;

/**
 * Callbacks for payment changes, additions and removals, each receiving a PaymentDAOEvent.
 */
public interface PaymentDAOListener extends EventListener {
	
	void paymentChanged(PaymentDAOEvent evt);
	void paymentAdded(PaymentDAOEvent evt);
	void paymentRemoved(PaymentDAOEvent evt);
	
}
