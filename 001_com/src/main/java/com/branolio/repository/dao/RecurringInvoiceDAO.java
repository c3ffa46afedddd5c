/*
 * Contract for persisting recurring invoices, adding one under a client, removing it, and managing
 * listeners; InvoiceDAO.attachInvoice and detachInvoice link individual invoices to these objects.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.event.RecurringInvoiceDAOListener;

public interface RecurringInvoiceDAO {
  public void persist(RecurringInvoice recurringInvoice);

  public void addRecurringInvoice(Client client, RecurringInvoice recurringInvoice);
  public void removeRecurringInvoice(RecurringInvoice recurringInvoice);

  public void addRecurringInvoiceDAOListener(RecurringInvoiceDAOListener listener);
  public void removeRecurringInvoiceDAOListener(RecurringInvoiceDAOListener listener);
}
