package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractDepositDAO;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate extension of the {@link com.branolio.repository.dao.DepositDAO} interface.
 *
 */
public class DepositDAOHibernate extends AbstractDepositDAO {
    /**
     * Failures are logged and swallowed after undoing the in-memory change and rolling back;
     * listeners are told only after a commit.
     */
    private static Logger logger = LoggerFactory.getLogger(DepositDAOHibernate.class.getName());

    /**
     * Updates a deposit object in the database.
     *
     * @param deposit the deposit to add to the database
     */
    @Override
    public void persist(Deposit deposit) {
        // Saves without a transaction of its own here and then fires the change event.
        HibernateUtil.save(deposit);
        fireDepositChanged(deposit);
    }

    /**
     * Adds a deposit to the database.
     * The session is locked and deposit is added to the client. If the database operation
     * is successful, the subscribers are notified of the change to the client. Otherwise, the
     * object is removed from the client.
     *
     * @param client  the client to add the deposit to
     * @param deposit the deposit to add to the client
     */
    @Override
    public void addDeposit(Client client, Deposit deposit) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // Reattaches the client without a version check or row lock so its deposit collection
            // can be edited.
            session.lock(client, LockMode.NONE);
            client.addDeposit(deposit);
            session.save(deposit);
            // Flushing inside the try makes write errors land in the catch, which removes the
            // deposit from the client again.
            session.flush();

            tx.commit();

            fireDepositAdded(client, deposit);
        } catch (HibernateException he) {
            logger.error("Failed to save a new deposit", he);
            client.removeDeposit(deposit);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes a deposit from the database.
     * The session is locked and deposit is removed from the client. If the database operation
     * is successful, the subscribers are notified of the change to the client. Otherwise, the
     * object is added to the client.
     *
     * @param deposit the deposit to remove from the client
     */
    @Override
    public void removeDeposit(Deposit deposit) {
        // Captured before removal so a failed delete can re-add the deposit to this client.
        Client client = deposit.getClient();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(client, LockMode.NONE);
            // Reattaching the deposit too puts it in this session before the delete.
            session.lock(deposit, LockMode.NONE);

            client.removeDeposit(deposit);
            session.delete(deposit);
            session.flush();

            tx.commit();

            fireDepositRemoved(client, deposit);
        } catch (HibernateException he) {
            logger.error("Failed to delete a deposit", he);
            client.addDeposit(deposit);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Attaches a deposit to a payment in the database.
     * The session is locked and deposit is added to the payment. If the database operation
     * is successful, the subscribers are notified of the change to the payment. Otherwise, the
     * object is removed from the payment.
     *
     * @param payment the payment to add the deposit to
     * @param deposit the deposit to attach to the payment
     */
    @Override
    public void attachDeposit(Payment payment, Deposit deposit) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // Both sides are reattached because attaching changes state on the payment and on the
            // deposit.
            session.lock(payment, LockMode.NONE);
            session.lock(deposit, LockMode.NONE);
            payment.attachDeposit(deposit);
            // Writes the deposit and flushes so a failure reaches the catch, which detaches it
            // again.
            session.save(deposit);
            session.flush();

            tx.commit();

            fireDepositAttached(payment, deposit);
        } catch (HibernateException he) {
            logger.error("Failed to attach an deposit to a payment", he);
            payment.detachDeposit(deposit);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Detaches a deposit from a payment in the database.
     * The session is locked and deposit is removed from the payment. If the database operation
     * is successful, the subscribers are notified of the change to the payment. Otherwise, the
     * object is added to the payment.
     *
     * @param deposit the deposit to detach from its payment
     */
    @Override
    public void detachDeposit(Deposit deposit) {
        // Read before detaching so a failure can reattach the deposit to the same payment.
        Payment payment = deposit.getPayment();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(payment, LockMode.NONE);
            session.lock(deposit, LockMode.NONE);

            payment.detachDeposit(deposit);
            session.save(deposit);
            session.flush();

            tx.commit();

            // Listeners get the payment the deposit was detached from.
            fireDepositDetached(payment, deposit);
        } catch (HibernateException he) {
            logger.error("Failed to detach an deposit from a payment", he);
            payment.attachDeposit(deposit);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
