/*
 * Stores invoices through Hibernate, with their links to clients and recurring invoices, and looks
 * invoices up by number. Mutating methods share one sequence: reattach the owners with a no-op
 * lock, change the in-memory relation, journal through the inherited dao, save or delete, flush
 * and commit, then fire the matching event. On a HibernateException the in-memory change is
 * reversed and the transaction rolled back, and the session is closed in finally on every path.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.JournalOperation;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.AbstractInvoiceDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InvoiceDAOHibernate
    extends AbstractInvoiceDAO
{
  private static Logger logger = LoggerFactory.getLogger(InvoiceDAOHibernate.class.getName());

  public InvoiceDAOHibernate(DAOAccess dao)
  {
    super(dao);
  }

  public void persist(Invoice invoice)
  {
    // The invoice is truncated before journalling, so the journal call and the save both receive
    // the shortened values. No transaction is opened here; HibernateUtil.save handles the session.
    invoice.truncateToLength();
    dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.UPDATE);
    HibernateUtil.save(invoice);
    fireInvoiceChanged(invoice);
  }

  public void addInvoice(Client client, Invoice invoice)
  {
    invoice.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      // LockMode.NONE reattaches the detached client so that adding to its invoice collection is
      // seen at flush.
      session.lock(client, LockMode.NONE);
      client.addInvoice(invoice);
      dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.CREATE);
      session.save(invoice);
      session.flush();
      transaction.commit();
      fireInvoiceAdded(client, invoice);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to save a new invoice", e);
      // This undoes the add, because the rollback reverts only the database and not the client's
      // collection.
      client.removeInvoice(invoice);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void removeInvoice(Invoice invoice)
  {
    Client client = invoice.getClient();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(client, LockMode.NONE);
      // Unlike the expense removal, the invoice itself is also reattached before it is deleted.
      session.lock(invoice, LockMode.NONE);

      client.removeInvoice(invoice);
      // This sets the invoice back to the client captured at the start, so the deleted object and
      // the removed event name the same client.
      invoice.setClient(client);
      session.delete(invoice);

      session.flush();
      transaction.commit();
      fireInvoiceRemoved(client, invoice);

    }
    catch (HibernateException e)
    {
      logger.error("Failed to delete an invoice", e);
      client.addInvoice(invoice);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void attachInvoice(RecurringInvoice recurringInvoice, Invoice invoice)
  {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(recurringInvoice, LockMode.NONE);
      session.lock(invoice, LockMode.NONE);

      recurringInvoice.attachInvoice(invoice);

      dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.UPDATE);
      session.save(invoice);

      session.flush();
      transaction.commit();
      fireInvoiceAttached(recurringInvoice, invoice);
    }
    catch (HibernateException e)
    {
      // Here the relation is undone and rolled back before logging, the reverse of the order in
      // the add and remove methods; the end state is the same.
      recurringInvoice.detachInvoice(invoice);
      if (transaction != null)
        transaction.rollback();
      logger.error("Failed to attach an invoice to a recurring invoice", e);
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void detachInvoice(Invoice invoice)
  {
    // The recurring invoice is captured before detaching, because the catch block reattaches the
    // invoice to it and the detached event reports it.
    RecurringInvoice recurringInvoice = invoice.getRecurringInvoice();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(recurringInvoice, LockMode.NONE);
      session.lock(invoice, LockMode.NONE);

      recurringInvoice.detachInvoice(invoice);

      dao.addJournalEntryAndUpdateObject(invoice, JournalOperation.UPDATE);
      session.save(invoice);

      session.flush();
      transaction.commit();
      fireInvoiceDetached(recurringInvoice, invoice);

    }
    catch (HibernateException e)
    {
      recurringInvoice.attachInvoice(invoice);
      if (transaction != null)
        transaction.rollback();
      logger.error("Failed to detach an invoice from a recurring invoice", e);
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  /**
   * Returns true when at least one stored invoice has exactly this number. For example, if invoice
   * "A-1" exists, hasInvoice("A-1") is true. A query failure returns false, the same as no match.
   */
  public boolean hasInvoice(String number)
  {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    List<Invoice> invoices = new ArrayList<Invoice>();
    try
    {
      transaction = session.beginTransaction();
      // The number is bound as a named parameter, so it is never spliced into the query text.
      Query query = session.createQuery("from i in class Invoice where i.number = :number");
      query.setParameter("number", number);
      invoices = query.list();
      transaction.commit();
    }
    catch (HibernateException e)
    {
      logger.error("Failed query the database for an invoice with a specified number", e);
      if (transaction != null)
        transaction.rollback();
      invoices = Collections.emptyList();
    }
    finally
    {
      HibernateUtil.closeSession();
    }

    return !invoices.isEmpty();
  }
}
