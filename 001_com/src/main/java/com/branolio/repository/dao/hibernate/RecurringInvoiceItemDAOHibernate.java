/*
 * Stores recurring invoice items through Hibernate, where each item belongs to a recurring
 * invoice. persist journals an item as an update, saves it through HibernateUtil.save and fires a
 * change event. Adding and removing run in one transaction on the current session, change the
 * parent invoice's item collection together with the database row, and fire an event only after
 * commit. A HibernateException reverses the collection change, rolls back and is logged rather
 * than thrown, and the session is closed in every case.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.JournalOperation;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.dao.AbstractRecurringInvoiceItemDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate based implementation of the RecurringInvoiceItem DAO
 */
public class RecurringInvoiceItemDAOHibernate extends
        AbstractRecurringInvoiceItemDAO {

    private static Logger logger = LoggerFactory
            .getLogger(RecurringInvoiceItemDAOHibernate.class.getName());

    public RecurringInvoiceItemDAOHibernate(DAOAccess daoAcess) {
        super(daoAcess);
    }

    public void persist(RecurringInvoiceItem recurringInvoiceItem) {
        recurringInvoiceItem.truncateToLength();

        dao.addJournalEntryAndUpdateObject(recurringInvoiceItem,
                JournalOperation.UPDATE);
        HibernateUtil.save(recurringInvoiceItem);

        fireRecurringInvoiceItemChanged(recurringInvoiceItem);
    }

    public void addRecurringInvoiceItem(RecurringInvoice recurringInvoice,
            RecurringInvoiceItem recurringInvoiceItem) {
        recurringInvoiceItem.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();
            // Reattach the parent invoice without a database lock so its item collection can be
            // changed within this session.
            session.lock(recurringInvoice, LockMode.NONE);
            recurringInvoice.addRecurringInvoiceItem(recurringInvoiceItem);

            // Journaling as a create runs before save, so anything it sets on the item is part of
            // the inserted row.
            dao.addJournalEntryAndUpdateObject(recurringInvoiceItem,
                    JournalOperation.CREATE);
            session.save(recurringInvoiceItem);

            session.flush();
            tx.commit();
            fireRecurringInvoiceItemAdded(recurringInvoice,
                    recurringInvoiceItem);
        } catch (HibernateException e) {
            logger.error("Failed to save a new recurring invoice item", e);
            // Take the item back out of the invoice so memory matches the rolled-back database.
            recurringInvoice.removeRecurringInvoiceItem(recurringInvoiceItem);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    public void removeRecurringInvoiceItem(
            RecurringInvoiceItem recurringInvoiceItem) {
        // The parent is read from the item itself, since the caller passes only the item.
        RecurringInvoice recurringInvoice = recurringInvoiceItem
                .getRecurringInvoice();

        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            session.lock(recurringInvoice, LockMode.NONE);
            // The item is reattached as well as its parent, so the delete below works on an object
            // associated with this session.
            session.lock(recurringInvoiceItem, LockMode.NONE);
            recurringInvoice.removeRecurringInvoiceItem(recurringInvoiceItem);
            session.delete(recurringInvoiceItem);

            session.flush();
            tx.commit();
            fireRecurringInvoiceItemRemoved(recurringInvoice,
                    recurringInvoiceItem);
        } catch (HibernateException e) {
            logger.error("Failed to delete a recurring invoice item", e);
            // Put the item back into the invoice's collection after a failed delete.
            recurringInvoice.addRecurringInvoiceItem(recurringInvoiceItem);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
