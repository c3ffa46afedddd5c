/*
 * Stores quote items through Hibernate and passes each successful change to the fire methods
 * inherited from AbstractQuoteItemDAO. persist truncates fields and saves through HibernateUtil.
 * addQuoteItem and removeQuoteItem each run one transaction on the current session and keep the
 * quote's in-memory item list in step with the database. On a HibernateException they restore that
 * list and roll back. The session is closed in finally on both paths.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Quote;
import com.branolio.data.QuoteItem;
import com.branolio.repository.dao.AbstractQuoteItemDAO;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteItemDAOHibernate extends AbstractQuoteItemDAO {

    private static Logger logger = LoggerFactory
            .getLogger(QuoteItemDAOHibernate.class.getName());

    @Override
    public void persist(QuoteItem item) {
        item.truncateToLength();
        HibernateUtil.save(item);
        fireQuoteItemChanged(item);
    }

    @Override
    public void addQuoteItem(Quote quote, QuoteItem item) {
        item.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Reattach the quote to the session
            session.lock(quote, LockMode.NONE);
            // The item is linked before persist so the saved row carries its quote; the catch
            // block unlinks it on failure.
            quote.addQuoteItem(item);
            session.persist(item);
            session.flush();
            tx.commit();
            // Reached only after commit, so an item whose insert was rolled back is not reported.
            fireQuoteItemAdded(quote, item);
        } catch (HibernateException e) {
            logger.error("Failed to save a new quote item", e);
            quote.removeQuoteItem(item);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removeQuoteItem(QuoteItem item) {
        // The owning quote is taken from the item, so the item must already be attached to a
        // quote.
        Quote quote = item.getQuote();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Reattach the quote and the item to the session
            session.lock(quote, LockMode.NONE);
            // The item is reattached as well as the quote because this session deletes it.
            session.lock(item, LockMode.NONE);
            quote.removeQuoteItem(item);
            session.delete(item);
            session.flush();
            tx.commit();
            fireQuoteItemRemoved(quote, item);
        } catch (HibernateException e) {
            logger.error("Failed to delete a quote item", e);
            // Puts the item back in the quote's list so memory matches the rolled-back database.
            quote.addQuoteItem(item);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

}
