/*
 * Stores invoice items and catalog items in memory. An item belongs to an invoice and can be
 * attached to a task, and each of those operations edits the owner and then fires the matching
 * event. Catalog items are kept only in the business's catalog list, their persist does nothing,
 * and getItemUnitsOfMeasure returns a fresh empty list.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.repository.dao.AbstractItemDAO;

import java.util.ArrayList;
import java.util.List;

public class ItemDAOMemory extends AbstractItemDAO {

    public List<String> getItemUnitsOfMeasure() {
        return new ArrayList<String>();
    }

    public void persist(CatalogItem item) {
    }

    public void addCatalogItem(Business business, CatalogItem item) {
        business.addCatalogItem(item);
    }

    public void removeCatalogItem(CatalogItem item) {
        item.getBusiness().removeCatalogItem(item);
    }

    public void persist(Item item) {
        fireItemChanged(item);
    }

    public void addItem(Invoice invoice, Item item) {
        invoice.addItem(item);
        fireItemAdded(invoice, item);
    }

    /**
     * The invoice comes from the item, so removing an item that has no invoice throws
     * NullPointerException.
     */
    public void removeItem(Item item) {
        Invoice invoice = item.getInvoice();
        invoice.removeItem(item);
        fireItemRemoved(invoice, item);
    }

    public void attachItem(Task task, Item item) {
        task.attachItem(item);
        fireItemAttached(task, item);
    }

    public void detachItem(Item item) {
        Task task = item.getTask();
        task.detachItem(item);
        fireItemDetached(task, item);
    }
}
