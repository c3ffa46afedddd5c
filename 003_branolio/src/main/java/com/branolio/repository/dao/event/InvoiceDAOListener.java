/*
 * Callbacks for invoice additions, removals and changes, each receiving an InvoiceDAOEvent.
 */
package com.branolio.repository.dao.event;

import java.util.EventListener;

public interface InvoiceDAOListener extends EventListener {
	
	void invoiceAdded(InvoiceDAOEvent evt);
	void invoiceRemoved(InvoiceDAOEvent evt);
	void invoiceChanged(InvoiceDAOEvent evt);
	
}
