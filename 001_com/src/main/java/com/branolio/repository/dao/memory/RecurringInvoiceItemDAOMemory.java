/*
 * Keeps recurring invoice items in memory on their invoices. Adding links the item to the invoice,
 * journals a CREATE and fires an added event. Removing unlinks it, journals a DELETE and fires a
 * removed event. Persist journals an UPDATE and fires a changed event.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.JournalOperation;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.dao.AbstractRecurringInvoiceItemDAO;
import com.branolio.repository.dao.DAOAccess;

public class RecurringInvoiceItemDAOMemory extends AbstractRecurringInvoiceItemDAO {
	
	public RecurringInvoiceItemDAOMemory(DAOAccess dao) {
		super(dao);
	}

	public void addRecurringInvoiceItem(RecurringInvoice ri, RecurringInvoiceItem item) {
		ri.addRecurringInvoiceItem(item);
		dao.addJournalEntryAndUpdateObject(item, JournalOperation.CREATE);
		fireRecurringInvoiceItemAdded(ri, item);
	}

	public void removeRecurringInvoiceItem(RecurringInvoiceItem item) {
		// The invoice is captured before the item is unlinked so the removed event still receives
		// it.
		RecurringInvoice ri = item.getRecurringInvoice();
		ri.removeRecurringInvoiceItem(item);
		dao.getJournalEntryDAO().addJournalEntry(item, JournalOperation.DELETE);
		fireRecurringInvoiceItemRemoved(ri, item); 
	}

	public void persist(RecurringInvoiceItem recurringInvoiceItem) {
		// Uses the combined journal-and-update call, unlike removal, which only journals.
		dao.addJournalEntryAndUpdateObject(recurringInvoiceItem, JournalOperation.UPDATE);
		fireRecurringInvoiceItemChanged(recurringInvoiceItem); 
	}
}
