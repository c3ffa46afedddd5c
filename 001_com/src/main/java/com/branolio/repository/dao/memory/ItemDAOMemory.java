/*
 * Manages invoice line items and catalog items. Line items belong to an Invoice and may be
 * attached to a Task; each change edits the owner, journals the item and then fires an event, with
 * attach and detach logged as UPDATE. Catalog items hang off the Business and are journaled
 * without events.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Task;
import com.branolio.repository.dao.AbstractItemDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.List;

public class ItemDAOMemory extends AbstractItemDAO {

    public ItemDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(Item item) {
        this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.UPDATE);
        fireItemChanged(item);
    }

    @Override
    public void addItem(Invoice invoice, Item item) {
        invoice.addItem(item);
        this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.CREATE);
        fireItemAdded(invoice, item);
    }

    @Override
    public void removeItem(Item item) {
        // The invoice is read before removal so listeners still receive it. The item gets its own
        // DELETE entry, the same entry InvoiceDAOMemory.removeInvoice writes for each item in its
        // loop.
        Invoice invoice = item.getInvoice();
        invoice.removeItem(item);
        this.dao.getJournalEntryDAO().addJournalEntry(item, JournalOperation.DELETE);
        fireItemRemoved(invoice, item);
    }

    @Override
    public void attachItem(Task task, Item item) {
        task.attachItem(item);
        this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.UPDATE);
        fireItemAttached(task, item);
    }

    @Override
    public void detachItem(Item item) {
        // Requires an attached task; with none, task.detachItem throws NullPointerException.
        Task task = item.getTask();
        task.detachItem(item);
        this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.UPDATE);
        fireItemDetached(task, item);
    }

    @Override
    public List<String> getItemUnitsOfMeasure() {
        // Returns a new empty list on each call; no units of measure are kept here.
        List<String> unitsOfMeasure = new ArrayList();
        return unitsOfMeasure;
    }

    @Override
    public void persist(CatalogItem catalogItem) {
        this.dao.addJournalEntryAndUpdateObject(catalogItem, JournalOperation.UPDATE);
    }

    @Override
    public void addCatalogItem(Business business, CatalogItem catalogItem) {
        business.addCatalogItem(catalogItem);
        this.dao.addJournalEntryAndUpdateObject(catalogItem, JournalOperation.CREATE);
    }

    @Override
    public void removeCatalogItem(CatalogItem catalogItem) {
        // Catalog removal goes straight to the journal DAO with DELETE and fires no event.
        Business business = catalogItem.getBusiness();
        business.removeCatalogItem(catalogItem);
        this.dao.getJournalEntryDAO().addJournalEntry(catalogItem, JournalOperation.DELETE);
    }

}
