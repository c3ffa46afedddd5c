/*
 * Contract for storing invoices under a client, linking them to or unlinking them from a recurring
 * invoice, checking whether an invoice number is already taken, and notifying registered
 * listeners.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.event.InvoiceDAOListener;

public interface InvoiceDAO {
  public void persist(Invoice invoice);

  public void addInvoice(Client client, Invoice invoice);
  public void removeInvoice(Invoice invoice);

  public void attachInvoice(RecurringInvoice recurringInvoice, Invoice invoice);
  public void detachInvoice(Invoice invoice);

  public boolean hasInvoice(String invoiceNumber);

  public void addInvoiceDAOListener(InvoiceDAOListener listener);
  public void removeInvoiceDAOListener(InvoiceDAOListener listener);
}
