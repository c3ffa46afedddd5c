/*
 * Contract for persisting recurring invoice items, adding an item to a recurring invoice or
 * removing it, and managing listeners; the parent is passed only on add, while persist and remove
 * take just the item.
 */
package com.branolio.repository.dao;

import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.dao.event.RecurringInvoiceItemDAOListener;

public interface RecurringInvoiceItemDAO {
  public void persist(RecurringInvoiceItem recurringInvoiceItem);

  public void addRecurringInvoiceItem(RecurringInvoice recurringInvoice, RecurringInvoiceItem recurringInvoiceItem);
  public void removeRecurringInvoiceItem(RecurringInvoiceItem recurringInvoiceItem);

  public void addRecurringInvoiceItemDAOListener(RecurringInvoiceItemDAOListener listener);
  public void removeRecurringInvoiceItemDAOListener(RecurringInvoiceItemDAOListener listener);
}
