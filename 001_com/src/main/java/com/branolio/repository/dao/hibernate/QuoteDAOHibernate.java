/*
 * Stores quotes through Hibernate and passes each successful change to the fire methods inherited
 * from AbstractQuoteDAO. persist truncates fields and saves through HibernateUtil. addQuote and
 * removeQuote each run one transaction on the current session and keep the client's in-memory
 * quote list in step with the database. On a HibernateException they revert that list and roll
 * back. Both close the session in finally, whatever the outcome.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.Quote;
import com.branolio.repository.dao.AbstractQuoteDAO;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteDAOHibernate extends AbstractQuoteDAO {

    private static Logger logger = LoggerFactory
            .getLogger(QuoteDAOHibernate.class.getName());

    @Override
    public void persist(Quote quote) {
        // Truncation runs before saving, so the shortened values are the ones written.
        quote.truncateToLength();
        HibernateUtil.save(quote);
        fireQuoteChanged(quote);
    }

    @Override
    public void addQuote(Client client, Quote quote) {
        quote.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Reattach the client to the session
            session.lock(client, LockMode.NONE);
            // The quote is linked before persist so the saved row carries its client; the catch
            // block unlinks it if Hibernate fails.
            client.addQuote(quote);
            session.persist(quote);
            session.flush();
            tx.commit();
            // Reached only once commit succeeds, so a rolled-back quote is not reported as added.
            fireQuoteAdded(client, quote);
        } catch (HibernateException e) {
            logger.error("Failed to save a new quote", e);
            client.removeQuote(quote);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removeQuote(Quote quote) {
        // The client is read from the quote, so the quote must already belong to one.
        Client client = quote.getClient();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Reattach the client to the session
            session.lock(client, LockMode.NONE);
            client.removeQuote(quote);
            session.delete(quote);
            session.flush();
            tx.commit();
            fireQuoteRemoved(client, quote);
        } catch (HibernateException e) {
            logger.error("Failed to delete a quote", e);
            // Relinks the quote unlinked above, so the client's list again matches the rolled-back
            // database.
            client.addQuote(quote);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

}
