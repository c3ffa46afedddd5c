/*
 * Stores recurring invoices through Hibernate and notifies listeners of each change. persist
 * journals an edited invoice as an update, writes it through HibernateUtil.save and fires a change
 * event. addRecurringInvoice and removeRecurringInvoice change the owning client's invoice
 * collection and the database row inside one transaction on the current session. On a
 * HibernateException the in-memory collection change is reversed, the transaction rolled back and
 * the error only logged, so callers get no exception and no event.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.JournalOperation;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.AbstractRecurringInvoiceDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate based implementation of the RecurringInvoice DAO
 */
public class RecurringInvoiceDAOHibernate extends AbstractRecurringInvoiceDAO {

    private static Logger logger = LoggerFactory
            .getLogger(RecurringInvoiceDAOHibernate.class.getName());

    public RecurringInvoiceDAOHibernate(DAOAccess daoAcess) {
        super(daoAcess);
    }

    public void persist(RecurringInvoice recurringInvoice) {
        // Truncation comes before the journal call, so the journaled and saved values are the
        // same.
        recurringInvoice.truncateToLength();
        dao.addJournalEntryAndUpdateObject(recurringInvoice,
                JournalOperation.UPDATE);

        HibernateUtil.save(recurringInvoice);
        fireRecurringInvoiceChanged(recurringInvoice);
    }

    public void addRecurringInvoice(Client client, RecurringInvoice recurringInvoice) {
        recurringInvoice.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {

            tx = session.beginTransaction();
            // LockMode.NONE reattaches the detached client to this session without a database lock
            // or version check, so the collection change below is tracked.
            session.lock(client, LockMode.NONE);
            client.addRecurringInvoice(recurringInvoice);
            dao.addJournalEntryAndUpdateObject(recurringInvoice,
                    JournalOperation.CREATE);
            session.save(recurringInvoice);

            session.flush();
            tx.commit();
            // The added event fires only after commit; the failure path never reaches it.
            fireRecurringInvoiceAdded(client, recurringInvoice);
        } catch (HibernateException e) {
            logger.error("Failed to save a new recurring invoice", e);
            // Undo the in-memory add so the client's collection again matches the rolled-back
            // database.
            client.removeRecurringInvoice(recurringInvoice);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            // Runs on success and failure alike, so the current session never outlives this call.
            HibernateUtil.closeSession();
        }
    }

    public void removeRecurringInvoice(RecurringInvoice recurringInvoice) {
        Client client = recurringInvoice.getClient();

        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            session.lock(client, LockMode.NONE);
            client.removeRecurringInvoice(recurringInvoice);
            session.delete(recurringInvoice);

            session.flush();
            tx.commit();
            fireRecurringInvoiceRemoved(client,recurringInvoice);
        } catch (HibernateException e) {
            logger.error("Failed to delete a recurring invoice", e);
            client.addRecurringInvoice(recurringInvoice);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

}
