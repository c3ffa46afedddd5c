/*
 * Keeps recurring invoices in memory on their clients, journaling each create, update or delete
 * through DAOAccess before firing the listener event. Removing an invoice also removes and
 * journals every item it holds, so no item entry outlives its invoice in the journal.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.JournalOperation;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.dao.AbstractRecurringInvoiceDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;

public class RecurringInvoiceDAOMemory extends AbstractRecurringInvoiceDAO {

	public RecurringInvoiceDAOMemory(DAOAccess dao) {
		super(dao);
	}
	
	public void addRecurringInvoice(Client c, RecurringInvoice ri) {
		c.addRecurringInvoice(ri);
		dao.addJournalEntryAndUpdateObject(ri, JournalOperation.CREATE);
		fireRecurringInvoiceAdded(c, ri);
	}

	public void removeRecurringInvoice(RecurringInvoice ri) {
		Client client = ri.getClient();
		// Loops over a copy, because removeRecurringInvoiceItem changes the invoice's item list
		// while the loop runs; items get DELETE entries but no item events.
		for (RecurringInvoiceItem item: new ArrayList<RecurringInvoiceItem>(ri.getRecurringInvoiceItems())) {
			ri.removeRecurringInvoiceItem(item);
			dao.getJournalEntryDAO().addJournalEntry(item, JournalOperation.DELETE);
		}		
		// The invoice is detached only after all its items are gone, so its DELETE follows theirs
		// in the journal.
		client.removeRecurringInvoice(ri);
		dao.getJournalEntryDAO().addJournalEntry(ri, JournalOperation.DELETE); 	
		fireRecurringInvoiceRemoved(client, ri); 
	}

	public void persist(RecurringInvoice recurringInvoice) {
		dao.addJournalEntryAndUpdateObject(recurringInvoice, JournalOperation.UPDATE);
		fireRecurringInvoiceChanged(recurringInvoice); 
	}
}
