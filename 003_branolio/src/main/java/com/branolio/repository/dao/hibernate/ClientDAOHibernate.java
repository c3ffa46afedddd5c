package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.dao.AbstractClientDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate extension of the {@link com.branolio.repository.dao.ClientDAO} interface.
 *
 */
class ClientDAOHibernate extends AbstractClientDAO {
    /**
     * Each add and remove method here follows one pattern: change the in-memory graph, write,
     * flush, commit, then notify. A HibernateException undoes the in-memory change, rolls back and
     * is only logged, never rethrown.
     */
    private static Logger logger = LoggerFactory.getLogger(ClientDAOHibernate.class.getName());

    public ClientDAOHibernate(DAOAccess dao) {
        super(dao);
    }

    /**
     * Updates a client object in the database.
     *
     * @param client the client to add to the database
     */
    @Override
    public void persist(Client client) {
        // Unlike addClient, nothing here rolls back or restores anything; the change event follows
        // the save.
        HibernateUtil.save(client);
        fireClientChanged(client);
    }

    /**
     * Adds a client to the database.
     * The session is locked and client is added to the business. If the database operation
     * is successful, the subscribers are notified of the change to the business. Otherwise, the
     * object is removed from the business.
     *
     * @param business the business to add the client to
     * @param client   the client to add to the business
     */
    @Override
    public void addClient(Business business, Client client) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // LockMode.NONE reattaches the business to this session without a version check or row
            // lock, so its client collection can be changed.
            session.lock(business, LockMode.NONE);
            business.addClient(client);
            session.save(client);
            // Flushing here makes write failures surface inside this try, so the catch can undo
            // the in-memory add.
            session.flush();

            tx.commit();

            fireClientAdded(business, client);
        } catch (HibernateException he) {
            logger.error("Failed to save a new client", he);
            business.removeClient(client);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes a client from the database.
     * The session is locked and client is removed from the business. If the database operation
     * is successful, the subscribers are notified of the change to the business. Otherwise, the
     * object is added to the business.
     *
     * @param client the client to remove from the business
     */
    @Override
    public void removeClient(Client client) {
        // Read before the removal so the catch can put the client back into the same business.
        Business business = client.getBusiness();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(business, LockMode.NONE);
            business.removeClient(client);
            session.delete(client);
            session.flush();

            tx.commit();

            fireClientRemoved(business, client);
        } catch (HibernateException he) {
            logger.error("Failed to delete a client", he);
            business.addClient(client);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
