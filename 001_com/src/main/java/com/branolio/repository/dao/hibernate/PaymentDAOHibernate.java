/*
 * Stores Payment objects that belong to an Invoice, keeping the invoice's in-memory payment list
 * and the database in step and notifying listeners after each successful change. Adding and
 * updating trim text fields and journal the payment before writing it. On HibernateException the
 * list change is undone and the transaction rolled back, and the error is only logged.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Invoice;
import com.branolio.data.JournalOperation;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractPaymentDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PaymentDAOHibernate extends AbstractPaymentDAO {
	private static Logger log = LoggerFactory.getLogger(PaymentDAOHibernate.class.getName());

	public PaymentDAOHibernate(DAOAccess dao) {
		super(dao);
	}

	@Override
	public void persist(Payment payment) {
		payment.truncateToLength();
		dao.addJournalEntryAndUpdateObject(payment, JournalOperation.UPDATE);
		HibernateUtil.save(payment);
		firePaymentChanged(payment);
	}

	@Override
	public void addPayment(Invoice invoice, Payment payment) {
		payment.truncateToLength();
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			// LockMode.NONE reattaches the detached invoice to this session with no database lock
			// or version check.
			session.lock(invoice, LockMode.NONE);
			invoice.addPayment(payment);
			dao.addJournalEntryAndUpdateObject(payment, JournalOperation.CREATE);
			session.save(payment);
			session.flush();
			tx.commit();
			firePaymentAdded(invoice, payment);
		} catch (HibernateException e) {
			log.error("Failed to save a new payment", e);
			// Undoes the in-memory add to match the rolled-back database; tx is still null if
			// beginTransaction itself failed.
			invoice.removePayment(payment);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void removePayment(Payment payment) {
		Invoice invoice = payment.getInvoice();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.lock(invoice, LockMode.NONE);
			invoice.removePayment(payment);
			// Sets the payment's invoice back to the one read above, whatever removePayment did to
			// that link.
			payment.setInvoice(invoice);
			session.delete(payment);
			session.flush();
			tx.commit();
			firePaymentRemoved(invoice, payment);
		} catch (HibernateException e) {
			log.error("Failed to delete a payment", e);
			invoice.addPayment(payment);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

}
