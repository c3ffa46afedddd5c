/*
 * Persists invoice items and catalog items, keeps their links to invoices, tasks and the business
 * in step with the database, and lists known units of measure. Writing methods journal the item
 * through the shared DAOAccess before saving it. Only the invoice-item methods notify listeners,
 * and only after commit. On a HibernateException the in-memory change is reversed and the
 * transaction rolled back, and the session from HibernateUtil is closed on every path. Removals
 * add no journal entry here; DeletedObjectsHandler records them from the post-delete event.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.repository.dao.AbstractItemDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate-specific implementation of ItemDAO.
 */
class ItemDAOHibernate extends AbstractItemDAO {

  private static final Logger logger = LoggerFactory.getLogger(ItemDAOHibernate.class
      .getName());

  public ItemDAOHibernate(DAOAccess dao) {
    super(dao);
  }

  /**
   * Saves an edited item without a local transaction, truncating fields first so the journal entry
   * and the saved row match, then fires a change event.
   */
  public void persist(Item item) {
    item.truncateToLength();
    this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.UPDATE);
    HibernateUtil.save(item);
    fireItemChanged(item);
  }

  /**
   * Adds a new item to an invoice in one transaction; the invoice is reassociated with the session
   * before its item list changes, and the CREATE entry is written before the save.
   */
  public void addItem(Invoice invoice, Item item) {
    item.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(invoice, LockMode.NONE);
      invoice.addItem(item);
      this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.CREATE);
      session.save(item);
      session.flush();
      tx.commit();
      fireItemAdded(invoice, item);
    } catch (HibernateException e) {
      ItemDAOHibernate.logger.error("Failed to save a new item", e);
      // Takes the item back out of the invoice so memory matches the rolled-back database.
      invoice.removeItem(item);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void removeItem(Item item) {
    Invoice invoice = item.getInvoice();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(invoice, LockMode.NONE);
      session.lock(item, LockMode.NONE);
      invoice.removeItem(item);
      // Sets the item's invoice again after it leaves the invoice's list, so the delete and
      // fireItemRemoved still see the invoice it came from.
      item.setInvoice(invoice);
      session.delete(item);
      session.flush();
      tx.commit();
      fireItemRemoved(invoice, item);
    } catch (HibernateException e) {
      ItemDAOHibernate.logger.error("Failed to delete an item", e);
      invoice.addItem(item);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  /**
   * Links an item to a task after reassociating both with the session, and journals and saves the
   * link as an UPDATE of the item.
   */
  public void attachItem(Task task, Item item) {
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(task, LockMode.NONE);
      session.lock(item, LockMode.NONE);
      task.attachItem(item);
      this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.UPDATE);
      session.save(item);
      session.flush();
      tx.commit();
      fireItemAttached(task, item);
    } catch (HibernateException e) {
      // Here the in-memory undo and the rollback come before the log call, unlike in add and
      // remove; the end state is the same.
      task.detachItem(item);
      if (tx != null) {
        tx.rollback();
      }
      ItemDAOHibernate.logger.error("Failed to attach an item to a task", e);
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void detachItem(Item item) {
    // The task is read before detaching so the item can be attached to it again if the commit
    // fails.
    Task task = item.getTask();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(task, LockMode.NONE);
      session.lock(item, LockMode.NONE);
      task.detachItem(item);
      this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.UPDATE);
      session.save(item);
      session.flush();
      tx.commit();
      fireItemDetached(task, item);
    } catch (HibernateException e) {
      task.attachItem(item);
      if (tx != null) {
        tx.rollback();
      }
      ItemDAOHibernate.logger.error("Failed to detach an item from a task", e);
    } finally {
      HibernateUtil.closeSession();
    }
  }

  /**
   * Merges the distinct units of measure used by invoice items, catalog items and recurring
   * invoice items into one set, so a unit found in several tables appears once, then sorts them.
   * For example, if Item gives hour and kg, CatalogItem gives kg and RecurringInvoiceItem gives
   * only null, the result is [hour, kg]. If no units are found, or a failed query resets the list,
   * the result is the single QuantityType.UNIT name, so callers always get at least one entry.
   */
  @SuppressWarnings("unchecked")
  public List<String> getItemUnitsOfMeasure() {
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    List<String> units = new ArrayList<String>();
    try {
      tx = session.beginTransaction();
      Set<String> set = new HashSet<String>();
      set.addAll((List<String>) session.createQuery(
          "SELECT DISTINCT unitOfMeasure FROM Item").list());
      set.addAll((List<String>) session.createQuery(
          "SELECT DISTINCT unitOfMeasure FROM CatalogItem").list());
      set.addAll((List<String>) session.createQuery(
          "SELECT DISTINCT unitOfMeasure FROM RecurringInvoiceItem").list());
      // An item saved without a unit of measure is no unit to offer.
      set.remove(null);
      units.addAll(set);
      Collections.sort(units);
      tx.commit();
    } catch (HibernateException e) {
      ItemDAOHibernate.logger.error(
          "Failed query the database for the list of units of measure for items",
          e);
      if (tx != null) {
        tx.rollback();
      }
      units = new ArrayList<String>();
    } finally {
      HibernateUtil.closeSession();
    }
    if (units.isEmpty()) {
      units.add(QuantityType.UNIT.toString());
    }
    return units;
  }

  /**
   * Catalog items are journaled and saved like invoice items, but no listener event is fired for
   * them.
   */
  public void persist(CatalogItem item) {
    item.truncateToLength();
    this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.UPDATE);
    HibernateUtil.save(item);
  }

  public void addCatalogItem(Business business, CatalogItem item) {
    item.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      // The business is reassociated with the session before its catalog list changes; on failure
      // the item is taken back out of that list.
      business.addCatalogItem(item);
      this.dao.addJournalEntryAndUpdateObject(item, JournalOperation.CREATE);
      session.save(item);
      session.flush();
      tx.commit();
    } catch (HibernateException e) {
      ItemDAOHibernate.logger.error("Failed to save a new catalog item", e);
      business.removeCatalogItem(item);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void removeCatalogItem(CatalogItem item) {
    Business business = item.getBusiness();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      business.removeCatalogItem(item);
      // Sets the item's business again after it leaves the catalog list, so the item still refers
      // to it during the delete.
      item.setBusiness(business);
      session.delete(item);
      session.flush();
      tx.commit();
    } catch (HibernateException e) {
      ItemDAOHibernate.logger.error("Failed to delete a catalog item", e);
      business.addCatalogItem(item);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

}
