/*
 * Adds, deletes and updates clients of a business. Adding and removing reattach the business to a
 * new session, change its client collection in memory, then save or delete the client and flush
 * inside a transaction. On failure the in-memory change is reversed and the transaction rolled
 * back. Listeners are told about an add or a remove only after a commit.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.JournalOperation;
import com.branolio.repository.dao.AbstractClientDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HibernateClientDAO extends AbstractClientDAO
{
    private static Logger logger = LoggerFactory.getLogger(HibernateClientDAO.class.getName());

    public HibernateClientDAO(final DAOAccess dao)
    {
        super(dao);
    }

    @Override
    public void addClient(final Business business, final Client client)
    {
        client.truncateToLength();

        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            // LockMode.NONE reattaches the detached business to this session without a version
            // check or a database lock, so the change to its client collection is tracked.
            session.lock(business, LockMode.NONE);
            business.addClient(client);
            dao.addJournalEntryAndUpdateObject(client, JournalOperation.CREATE);
            session.save(client);
            session.flush();
            tx.commit();
            fireClientAdded(business, client);
        }
        catch(HibernateException e)
        {
            logger.error("Failed to save a new client", e);
            // Undoes the in-memory add, so the business no longer lists a client whose insert was
            // rolled back.
            business.removeClient(client);
            if(tx != null)
            {
                tx.rollback();
            }
        }
        finally
        {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removeClient(final Client client)
    {
        Business business = client.getBusiness();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.lock(business, LockMode.NONE);
            business.removeClient(client);
            // Sets the client's business again after removeClient, whatever that call did to it,
            // so that the delete and fireClientRemoved see the owning business.
            client.setBusiness(business);
            session.delete(client);
            session.flush();
            tx.commit();
            fireClientRemoved(business, client);
        }
        catch (HibernateException e)
        {
            logger.error("Failed to delete a client", e);
            business.addClient(client);
            if (tx != null)
            {
                tx.rollback();
            }
        }
        finally
        {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void persist(final Client client)
    {
        client.truncateToLength();
        dao.addJournalEntryAndUpdateObject(client, JournalOperation.UPDATE);
        HibernateUtil.save(client);
        fireClientChanged(client);
    }
}
