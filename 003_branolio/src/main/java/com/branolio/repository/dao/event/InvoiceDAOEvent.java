/*
 * Carries an Invoice, optionally with its Client, to InvoiceDAOListener callbacks; the source is
 * the Client when given, otherwise the Invoice.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Client;
import com.branolio.data.Invoice;

import java.util.EventObject;

public class InvoiceDAOEvent extends EventObject {
	
	private Invoice invoice;
	private Client client;
	
	/**
	 * Client stays null here, so getClient returns null.
	 */
	public InvoiceDAOEvent(Invoice invoice) {
		super(invoice);
		this.invoice = invoice;
	}
	
	/**
	 * A null client throws IllegalArgumentException, because it becomes the source.
	 */
	public InvoiceDAOEvent(Client client, Invoice invoice) {
		super(client);
		this.client = client;
		this.invoice = invoice;
	}
	
	public Client getClient() {
		return client;
	}
	
	public Invoice getInvoice() {
		return invoice;
	}

}
