/*
 * Hibernate-backed product DAO that keeps the in-memory project and item graph and the database in
 * step. Each mutating method takes the calling thread's session from HibernateUtil, reattaches the
 * owning objects, changes the object graph, writes the product, flushes and commits, and only then
 * fires the matching notification. On a HibernateException it undoes the in-memory change, rolls
 * back and returns without notifying. In every case the finally block closes the thread's session,
 * so the next call opens a fresh one.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.dao.AbstractProductDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProductDAOHibernate extends AbstractProductDAO {

    private static Logger log = LoggerFactory.getLogger(ProductDAOHibernate.class.getName());

    public ProductDAOHibernate(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void moveProduct(Product product, Project toProject) {
        // Read before the move changes the product, so the undo and the moved event still know the
        // original project.
        Project fromProject = product.getProject();
        Session session = HibernateUtil.currentSession();
        Transaction trans = null;
        try {
            // Do the actual move and rollback on error
            trans = session.beginTransaction();
            // LockMode.NONE only reassociates the detached projects with this new session, without
            // a database lock or version check, so changes to their product collections are
            // tracked.
            session.lock(fromProject, LockMode.NONE);
            session.lock(toProject, LockMode.NONE);
            fromProject.removeProduct(product);
            toProject.addProduct(product);
            session.update(product);
            // Flushing before commit writes the change inside the transaction, so a database
            // failure surfaces here and lands in the catch block.
            session.flush();
            trans.commit();
            // Fired only after a successful commit; the failure path returns before any
            // notification.
            fireProductMoved(fromProject, product);
        } catch (HibernateException h) {
            log.error("Failed to move a product", h);
            // Take the product out of the target project, put it back into its original project
            // and roll back
            toProject.removeProduct(product);
            fromProject.addProduct(product);
            // trans stays null if beginTransaction itself failed, and then there is nothing to
            // roll back.
            if (trans != null) {
                trans.rollback();
            }
            return;
        } finally {
            // Also ensure to disconnect from Hibernate
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void persist(Product product) {
        // HibernateUtil.save logs and swallows its own HibernateException and closes the session,
        // so the changed notification below fires whether or not the save succeeded.
        HibernateUtil.save(product);
        fireProductChanged(product);
    }

    @Override
    public void attachProduct(Item item, Product product) {
        Session session = HibernateUtil.currentSession();
        Transaction trans = null;
        try {
            trans = session.beginTransaction();
            // Both sides of the link are reattached, since the item's state changes as well as the
            // product's.
            session.lock(item, LockMode.NONE);
            session.lock(product, LockMode.NONE);
            item.attachProduct(product);
            session.save(product);
            session.flush();
            trans.commit();
            fireProductAttached(item, product);
        } catch (HibernateException h) {
            log.error("Failed to attach a product to an item", h);
            // Undoes the attach so the item no longer refers to a product that was never stored
            // with it.
            item.detachProduct(product);
            if (trans != null) {
                trans.rollback();
            }
            return;
        } finally {
            // Also ensure to disconnect from Hibernate
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void detachProduct(Product product) {
        // Captured before detaching, because the undo and the detached event both need the item
        // the product belonged to.
        Item item = product.getItem();
        Session session = HibernateUtil.currentSession();
        Transaction trans = null;
        try {
            trans = session.beginTransaction();
            session.lock(item, LockMode.NONE);
            session.lock(product, LockMode.NONE);
            item.detachProduct(product);
            session.save(product);
            session.flush();
            trans.commit();
            fireProductDetached(item, product);
        } catch (HibernateException h) {
            log.error("Failed to detach a product from an item", h);
            // Re-attaching restores the link that the failed transaction did not keep.
            item.attachProduct(product);
            if (trans != null) {
                trans.rollback();
            }
            return;
        } finally {
            // Also ensure to disconnect from Hibernate
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void addProduct(Project project, Product product) {
        Session session = HibernateUtil.currentSession();
        Transaction trans = null;
        try {
            trans = session.beginTransaction();
            // Only the owning project is reattached; the new product enters the session through
            // save.
            session.lock(project, LockMode.NONE);
            project.addProduct(product);
            session.save(product);
            session.flush();
            trans.commit();
            fireProductAdded(project, product);
        } catch (HibernateException h) {
            log.error("Failed to save a new product", h);
            project.removeProduct(product);
            if (trans != null) {
                trans.rollback();
            }
            return;
        } finally {
            // Also ensure to disconnect from Hibernate
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removeProduct(Product product) {
        // Read up front, before the product leaves its project, so the undo can put it back and
        // the removed event names the right project.
        Project project = product.getProject();
        Session session = HibernateUtil.currentSession();
        Transaction trans = null;
        try {
            trans = session.beginTransaction();
            session.lock(project, LockMode.NONE);
            project.removeProduct(product);
            session.delete(product);
            session.flush();
            trans.commit();
            fireProductRemoved(project, product);
        } catch (HibernateException h) {
            log.error("Failed to delete a product", h);
            // Puts the product back into its project after a failed delete.
            project.addProduct(product);
            if (trans != null) {
                trans.rollback();
            }
            return;
        } finally {
            // Also ensure to disconnect from Hibernate
            HibernateUtil.closeSession();
        }
    }
}
