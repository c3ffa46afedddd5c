package com.branolio.repository.dao.hibernate;

import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractPaymentDAO;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate extension of the {@link com.branolio.repository.dao.PaymentDAO} interface.
 *
 */
class PaymentDAOHibernate extends AbstractPaymentDAO {
    private static Logger logger = LoggerFactory.getLogger(PaymentDAOHibernate.class.getName());

    /**
     * Updates a payment object in the database.
     *
     * @param payment the payment to add to the database
     */
    @Override
    public void persist(Payment payment) {
        // Notifies listeners after the save, with no transaction or in-memory undo of its own.
        HibernateUtil.save(payment);
        firePaymentChanged(payment);
    }

    /**
     * Adds a payment to the database.
     * The session is locked and payment is added to the invoice. If the database operation
     * is successful, the subscribers are notified of the change to the invoice. Otherwise, the
     * object is removed from the invoice.
     *
     * @param invoice the invoice to add the payment to
     * @param payment   the payment to add to the invoice
     */
    @Override
    public void addPayment(Invoice invoice, Payment payment) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // NONE only reattaches the invoice to this session, without a version check or row
            // lock, so its payment collection can be edited.
            session.lock(invoice, LockMode.NONE);
            invoice.addPayment(payment);
            session.save(payment);
            // Flush before commit so a database failure is thrown here and the payment is taken
            // back out of the invoice.
            session.flush();

            tx.commit();

            // Listeners hear of the payment only after a successful commit.
            firePaymentAdded(invoice, payment);
        } catch (HibernateException he) {
            logger.error("Failed to save a new payment", he);
            // The exception is swallowed: callers see no error, only the missing event and the log
            // entry.
            invoice.removePayment(payment);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes a payment from the database.
     * The session is locked and payment is removed from the invoice. If the database operation
     * is successful, the subscribers are notified of the change to the invoice. Otherwise, the
     * object is added to the invoice.
     *
     * @param payment the payment to remove from the invoice
     */
    @Override
    public void removePayment(Payment payment) {
        // Captured first so a failed delete can re-add the payment to the same invoice.
        Invoice invoice = payment.getInvoice();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(invoice, LockMode.NONE);
            invoice.removePayment(payment);
            session.delete(payment);
            session.flush();

            tx.commit();

            firePaymentRemoved(invoice, payment);
        } catch (HibernateException he) {
            logger.error("Failed to delete a payment", he);
            invoice.addPayment(payment);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
