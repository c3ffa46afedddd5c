/*
 * Persists deposits and keeps their links to a client and a payment in step with the database.
 * Each changing method except remove journals the deposit through the shared DAOAccess before
 * writing it, and fires a listener event only after the write succeeds. The add, remove, attach
 * and detach methods share one pattern: reattach the objects to the current session, change the
 * object graph, then save, flush and commit. On a HibernateException they log it, reverse the
 * in-memory change and roll back, and the session is closed on every path.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.JournalOperation;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractDepositDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate-specific implementation of DepositDAO.
 */
public class DepositDAOHibernate extends AbstractDepositDAO {

  private static final Logger logger = LoggerFactory
      .getLogger(DepositDAOHibernate.class.getName());

  public DepositDAOHibernate(DAOAccess dao) {
    super(dao);
  }

  /**
   * Saves an edited deposit through HibernateUtil instead of a local transaction; truncateToLength
   * runs first so the journal entry and the saved row see the same values.
   */
  public void persist(Deposit Deposit) {
    Deposit.truncateToLength();
    this.dao.addJournalEntryAndUpdateObject(Deposit, JournalOperation.UPDATE);
    HibernateUtil.save(Deposit);
    fireDepositChanged(Deposit);
  }

  public void addDeposit(Client client, Deposit Deposit) {
    Deposit.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      // LockMode.NONE only reassociates the client with this session, without a database lock or
      // version check, so the change to its deposit list is tracked.
      session.lock(client, LockMode.NONE);
      client.addDeposit(Deposit);
      this.dao.addJournalEntryAndUpdateObject(Deposit, JournalOperation.CREATE);
      session.save(Deposit);
      session.flush();
      tx.commit();
      // Listeners hear of the deposit only after commit. A failure is logged and not rethrown, so
      // the caller gets no exception.
      fireDepositAdded(client, Deposit);
    } catch (HibernateException e) {
      DepositDAOHibernate.logger.error("Failed to save a new deposit", e);
      // Takes the deposit back out of the client so memory does not list a deposit the rolled-back
      // database lacks.
      client.removeDeposit(Deposit);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void removeDeposit(Deposit Deposit) {
    Client client = Deposit.getClient();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(client, LockMode.NONE);
      session.lock(Deposit, LockMode.NONE);
      client.removeDeposit(Deposit);
      // Sets the deposit's client again after it leaves the client's list, so the delete and
      // fireDepositRemoved still see which client it belonged to.
      Deposit.setClient(client);
      // There is no journal call here, because DeletedObjectsHandler writes the DELETE entry from
      // Hibernate's post-delete event.
      session.delete(Deposit);
      session.flush();
      tx.commit();
      fireDepositRemoved(client, Deposit);
    } catch (HibernateException e) {
      DepositDAOHibernate.logger.error("Failed to delete a deposit", e);
      client.addDeposit(Deposit);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void attachDeposit(Payment payment, Deposit Deposit) {
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(payment, LockMode.NONE);
      session.lock(Deposit, LockMode.NONE);
      payment.attachDeposit(Deposit);
      // Attaching is journaled as an UPDATE of the deposit, not of the payment.
      this.dao.addJournalEntryAndUpdateObject(Deposit, JournalOperation.UPDATE);
      session.save(Deposit);
      session.flush();
      tx.commit();
      fireDepositAttached(payment, Deposit);
    } catch (HibernateException e) {
      DepositDAOHibernate.logger.error("Failed to attach an deposit to a payment",
          e);
      payment.detachDeposit(Deposit);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void detachDeposit(Deposit Deposit) {
    // The payment is read before the deposit is detached, because it is needed both to detach and
    // to reattach on failure.
    Payment payment = Deposit.getPayment();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(payment, LockMode.NONE);
      session.lock(Deposit, LockMode.NONE);
      payment.detachDeposit(Deposit);
      this.dao.addJournalEntryAndUpdateObject(Deposit, JournalOperation.UPDATE);
      session.save(Deposit);
      session.flush();
      tx.commit();
      fireDepositDetached(payment, Deposit);
    } catch (HibernateException e) {
      DepositDAOHibernate.logger.error(
          "Failed to detach an deposit from a payment", e);
      payment.attachDeposit(Deposit);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }
}
