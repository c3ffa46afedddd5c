/*
 * Manages invoices owned by a Client and optionally attached to a RecurringInvoice. Each method
 * edits the owners, journals the invoice, then fires an event. Removing an invoice also deletes
 * its items.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.AbstractInvoiceDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;

public class InvoiceDAOMemory extends AbstractInvoiceDAO {

    public InvoiceDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void addInvoice(Client client, Invoice invoice) {
        client.addInvoice(invoice);
        this.dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.CREATE);
        fireInvoiceAdded(client, invoice);
    }

    @Override
    public void removeInvoice(Invoice invoice) {
        Client client = invoice.getClient();
        // Loops over a copy so that invoice.removeItem can change the invoice's item list without
        // disturbing the iteration. Each item gets its own DELETE entry, so the journal lists the
        // items before the invoice.
        for (Item item : new ArrayList<Item>(invoice.getItems())) {
            //Do not fire events
            invoice.removeItem(item);
            this.dao.getJournalEntryDAO().addJournalEntry(item, JournalOperation.DELETE);
        }
        // The invoice leaves its client only after its items are gone, and a single
        // fireInvoiceRemoved covers the whole removal.
        client.removeInvoice(invoice);
        this.dao.getJournalEntryDAO().addJournalEntry(invoice, JournalOperation.DELETE);
        fireInvoiceRemoved(client, invoice);
    }

    @Override
    public void attachInvoice(RecurringInvoice recurringInvoice, Invoice invoice) {
        recurringInvoice.attachInvoice(invoice);
        this.dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.UPDATE);
        fireInvoiceAttached(recurringInvoice, invoice);
    }

    @Override
    public void detachInvoice(Invoice invoice) {
        RecurringInvoice recurringInvoice = invoice.getRecurringInvoice();
        recurringInvoice.detachInvoice(invoice);
        this.dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.UPDATE);
        fireInvoiceDetached(recurringInvoice, invoice);
    }

    @Override
    public void persist(Invoice invoice) {
        this.dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.UPDATE);
        fireInvoiceChanged(invoice);
    }

    @Override
    public boolean hasInvoice(String remoteId) {
        return false;
    }
}
