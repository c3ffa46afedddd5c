/*
 * Handles invoices in memory under their client and cascades removal to the invoice's items;
 * hasInvoice reports every number as unused by returning false.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.repository.dao.AbstractInvoiceDAO;

import java.util.ArrayList;

public class InvoiceDAOMemory extends AbstractInvoiceDAO {

    public void addInvoice(Client client, Invoice invoice) {
        client.addInvoice(invoice);
        fireInvoiceAdded(client, invoice);
    }

    /**
     * Items are stripped through Invoice.removeItem rather than ItemDAOMemory.removeItem, so no
     * item-removed fire call is made here. Only fireInvoiceRemoved runs, and only after the
     * invoice has left the client.
     */
    public void removeInvoice(Invoice invoice) {
        Client client = invoice.getClient();
        // Iterate over a copy, since removeItem modifies the invoice's item list
        for (Item item : new ArrayList<Item>(invoice.getItems())) {
            invoice.removeItem(item);
        }
        client.removeInvoice(invoice);
        fireInvoiceRemoved(client, invoice);
    }

    public void persist(Invoice invoice) {
        fireInvoiceChanged(invoice);
    }

    public boolean hasInvoice(String number) {
        return false;
    }
}
