package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.repository.dao.AbstractInvoiceDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate extension of the {@link com.branolio.repository.dao.InvoiceDAO} interface.
 *
 */
class InvoiceDAOHibernate extends AbstractInvoiceDAO {
    private static Logger logger = LoggerFactory.getLogger(InvoiceDAOHibernate.class.getName());

    /**
     * Updates an invoice object in the database.
     *
     * @param invoice the invoice to add to the database
     */
    @Override
    public void persist(Invoice invoice) {
        HibernateUtil.save(invoice);
        fireInvoiceChanged(invoice);
    }

    /**
     * Adds an invoice to the database.
     * The session is locked and invoice is added to the client. If the database operation
     * is successful, the subscribers are notified of the change to the client. Otherwise, the
     * object is removed from the client.
     *
     * @param client the client to add the invoice to
     * @param invoice   the invoice to add to the client
     */
    @Override
    public void addInvoice(Client client, Invoice invoice) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // Reattaches the client without locking rows or checking its version, so its invoice
            // collection can be changed.
            session.lock(client, LockMode.NONE);
            client.addInvoice(invoice);
            session.save(invoice);
            session.flush();

            tx.commit();

            // Fired only after commit; on failure the invoice is taken off the client and nothing
            // is fired.
            fireInvoiceAdded(client, invoice);
        } catch (HibernateException he) {
            logger.error("Failed to save a new invoice", he);
            client.removeInvoice(invoice);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes an invoice from the database.
     * The session is locked and invoice is removed from the client. If the database operation
     * is successful, the subscribers are notified of the change to the client. Otherwise, the
     * object is added to the client.
     *
     * @param invoice the invoice to remove from the client
     */
    @Override
    public void removeInvoice(Invoice invoice) {
        // Read before the transaction so the catch can re-add the invoice to the same client.
        Client client = invoice.getClient();
        List<Item> items = new ArrayList<Item>(invoice.getItems());
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // Both the client and the invoice are reattached, since the invoice's item collection
            // is emptied below.
            session.lock(client, LockMode.NONE);
            session.lock(invoice, LockMode.NONE);

            // remove all items before deleting the invoice
            for (Item item : items) {
                // Looping over a copy keeps the iteration valid while removeItem changes the
                // invoice's items.
                invoice.removeItem(item);
            }

            client.removeInvoice(invoice);
            session.delete(invoice);
            session.flush();

            tx.commit();

            fireInvoiceRemoved(client, invoice);
        } catch (HibernateException he) {
            logger.error("Failed to delete an invoice", he);
            client.addInvoice(invoice);
            for (Item item : items) {
                if (!invoice.getItems().contains(item)) {
                    invoice.addItem(item);
                }
            }

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * @param invoiceNumber a string to match against existing invoice numbers
     * @return true if the system already has an invoice with a specified invoice number
     */
    @Override
    public boolean hasInvoice(String invoiceNumber) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        // Starts empty so the return below never sees null.
        List invoices = new ArrayList();

        try {
            tx = session.beginTransaction();

            // Exact match on the number. A failing query is logged and treated as no match, so
            // hasInvoice returns false.
            Query query = session.createQuery("from i in class Invoice where i.number = :number");
            query.setParameter("number", invoiceNumber);

            invoices = query.list();

            tx.commit();
        }
        catch (HibernateException he) {
            logger.error("Failed query the database for an invoice with a specified number", he);

            if (tx != null) {
                tx.rollback();
            }
            invoices = Collections.emptyList();
        } finally {
            HibernateUtil.closeSession();
        }

        // True when at least one invoice has this number; duplicates still give true.
        return !invoices.isEmpty();
    }
}
