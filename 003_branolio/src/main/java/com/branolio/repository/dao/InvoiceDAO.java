/*
 * Declares how invoices are saved, added to or removed from a Client, how listeners are
 * registered, and a lookup by invoice number.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.repository.dao.event.InvoiceDAOListener;

public interface InvoiceDAO {

	void persist(Invoice invoice);
	
	void addInvoice(Client client, Invoice invoice);

	public void removeInvoice(Invoice invoice);

	boolean hasInvoice(String number);

	public void addInvoiceDAOListener(InvoiceDAOListener l);

	public void removeInvoiceDAOListener(InvoiceDAOListener l);
}
