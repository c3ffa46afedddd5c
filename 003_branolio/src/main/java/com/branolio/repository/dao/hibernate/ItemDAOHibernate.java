package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.repository.dao.AbstractItemDAO;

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
 * Hibernate extension of the {@link com.branolio.repository.dao.ItemDAO} interface.
 *
 */
class ItemDAOHibernate extends AbstractItemDAO {
    /**
     * Add, remove, attach and detach follow one pattern: reattach owners, change the in-memory
     * graph, write, flush, commit, then notify. A HibernateException undoes the in-memory change,
     * rolls back and is logged, not rethrown. Catalog item methods fire no events.
     */
    private static Logger logger = LoggerFactory.getLogger(ItemDAOHibernate.class.getName());

    /**
     * Saves an item object in the database.
     *
     * @param item the item to save to the database
     */
    @Override
    public void persist(Item item) {
        // Writes the item and fires a change event, with no rollback or undo here.
        HibernateUtil.save(item);
        fireItemChanged(item);
    }

    /**
     * Adds an item to the database.
     * The session is locked and item is added to the invoice. If the database operation
     * is successful, the subscribers are notified of the change to the invoice. Otherwise, the
     * object is removed from the invoice.
     *
     * @param invoice the invoice to add the item to
     * @param item   the item to add to the invoice
     */
    @Override
    public void addItem(Invoice invoice, Item item) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // Reattaches the invoice without a version check or row lock so its item collection
            // can be changed.
            session.lock(invoice, LockMode.NONE);
            invoice.addItem(item);
            session.save(item);
            // Flushed inside the try so a database failure is caught below and the item is removed
            // from the invoice again.
            session.flush();

            tx.commit();

            fireItemAdded(invoice, item);
        } catch (HibernateException he) {
            logger.error("Failed to save a new item", he);
            invoice.removeItem(item);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes an item from the database.
     * The session is locked and item is removed from the invoice. If the database operation
     * is successful, the subscribers are notified of the change to the invoice. Otherwise, the
     * object is added to the invoice.
     *
     * @param item the item to remove from the invoice
     */
    @Override
    public void removeItem(Item item) {
        // Taken first so a failed delete can re-add the item to the same invoice.
        Invoice invoice = item.getInvoice();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(invoice, LockMode.NONE);
            invoice.removeItem(item);
            session.delete(item);
            session.flush();

            tx.commit();

            fireItemRemoved(invoice, item);
        } catch (HibernateException he) {
            logger.error("Failed to delete an item", he);
            invoice.addItem(item);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Attaches an item to a task in the database.
     * The session is locked and item is added to the task. If the database operation
     * is successful, the subscribers are notified of the change to the task. Otherwise, the
     * object is removed from the task.
     *
     * @param task the task to attach the item to
     * @param item  the item to attach to the task
     */
    @Override
    public void attachItem(Task task, Item item) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // The link changes state on both task and item, so both are reattached.
            session.lock(task, LockMode.NONE);
            session.lock(item, LockMode.NONE);
            task.attachItem(item);
            session.save(item);
            session.flush();
            tx.commit();

            // Only after commit; a failure detaches the item again and fires nothing.
            fireItemAttached(task, item);
        } catch (HibernateException he) {
            task.detachItem(item);

            if (tx != null) {
                tx.rollback();
            }
            logger.error("Failed to attach an item to a task", he);
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Detaches an item from a task in the database.
     * The session is locked and item is removed from the task. If the database operation
     * is successful, the subscribers are notified of the change to the task. Otherwise, the
     * object is added to the task.
     *
     * @param item the item to detach from its task
     */
    @Override
    public void detachItem(Item item) {
        // Read before detaching so a failure can reattach the item to this task.
        Task task = item.getTask();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(task, LockMode.NONE);
            session.lock(item, LockMode.NONE);

            task.detachItem(item);
            session.save(item);
            session.flush();

            tx.commit();

            fireItemDetached(task, item);
        } catch (HibernateException he) {
            task.attachItem(item);

            if (tx != null) {
                tx.rollback();
            }
            logger.error("Failed to detach an item from a task", he);
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * @return a non empty, sorted list of unique item units of measure.
     */
    @Override
    public List<String> getItemUnitsOfMeasure() {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        List<String> units = new ArrayList<String>();

        try {
            tx = session.beginTransaction();

            // A set merges units from both tables, so a unit used by items and catalog items
            // appears once: {hour, day} and {day, page} give [day, hour, page].
            Set unitSet = new HashSet();
            unitSet.addAll(session.createQuery("SELECT DISTINCT unitOfMeasure FROM Item").list());
            unitSet.addAll(session.createQuery("SELECT DISTINCT unitOfMeasure FROM CatalogItem").list());

            units.addAll(unitSet);
            // Sorted in natural, case-sensitive String order.
            Collections.sort(units);
            tx.commit();
        } catch (HibernateException he) {
            logger.error("Failed query the database for the list of units of measure for items", he);

            if (tx != null) {
                tx.rollback();
            }
            // A failed query yields an empty list, which the fallback below then fills.
            units = new ArrayList<String>();
        } finally {
            HibernateUtil.closeSession();
        }

        // never return an empty list
        if (units.isEmpty()) {
            // An empty database and a failed query both yield the single default
            // QuantityType.UNIT.
            units.add(QuantityType.UNIT.toString());
        }

        return units;
    }

    /**
     * Updates a catalog item object in the database.
     *
     * @param catalogItem  the catalog item to add to the database
     */
    @Override
    public void persist(CatalogItem catalogItem) {
        // Unlike persist(Item), no change event is fired for catalog items.
        HibernateUtil.save(catalogItem);
    }

    /**
     * Adds a catalog item to the database.
     * The session is locked and catalog item is added to the business. If the database operation
     * fails, the object is removed from the business.
     *
     * @param business the business to add the catalog item to
     * @param item   the catalog item to add to the business
     */
    @Override
    public void addCatalogItem(Business business, CatalogItem item) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // Reattaches the business so its catalog collection can be changed in this session.
            session.lock(business, LockMode.NONE);
            business.addCatalogItem(item);
            session.save(item);
            session.flush();

            // No listeners are notified after commit; success is silent.
            tx.commit();
        } catch (HibernateException he) {
            logger.error("Failed to save a new catalog item", he);
            // Undo the in-memory add so the business no longer lists the unsaved item.
            business.removeCatalogItem(item);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes an catalog item from the database.
     * The session is locked and catalog item is removed from the business. If the database operation
     * fails, the object is added to the business.
     *
     * @param item the item to remove from the catalog
     */
    @Override
    public void removeCatalogItem(CatalogItem item) {
        // Read first so a failed delete can re-add the item to the same business.
        Business business = item.getBusiness();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(business, LockMode.NONE);
            business.removeCatalogItem(item);
            session.delete(item);
            session.flush();

            tx.commit();
        } catch (HibernateException he) {
            logger.error("Failed to delete a catalog item", he);
            business.addCatalogItem(item);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
