/*
 * Persists Product changes through Hibernate: moving a product between projects, attaching it to
 * or detaching it from an item, adding, removing and plain saving. Each transactional method
 * reattaches the objects involved with LockMode.NONE, edits the in-memory links, journals the
 * product, then writes and flushes. It commits and only then fires a listener event. A
 * HibernateException reverses the in-memory edit, rolls back and is logged without reaching the
 * caller, and the current session is closed in the finally block of each transactional method.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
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

/**
 * DAO layer for Product
 * 
 */
class HibernateProductDAO extends AbstractProductDAO {

    private static Logger logger = LoggerFactory.getLogger(HibernateProductDAO.class
            .getName());
   
   
    /**
     * Constructor
     * 
     * @param dao
     *        access to other DAO classes
     */
    public HibernateProductDAO(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void moveProduct(Product product, Project newProject) {
        // Captured before the move so the former project is still known for the rollback and the
        // moved event.
        Project formerProject = product.getProject();
		Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Both projects are reattached, since each one's product collection is changed below.
            session.lock(formerProject, LockMode.NONE);
            session.lock(newProject, LockMode.NONE);
            formerProject.removeProduct(product);
            newProject.addProduct(product);
            // Recorded as an UPDATE, not a create: the product already exists and only its project
            // changes.
            dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
            session.update(product);
            session.flush();
            tx.commit();
			fireProductMoved(formerProject, product);
        } catch (HibernateException he) {
            logger.error("Failed to move a product", he);
            // Reverses the move in the opposite order: take the product out of the new project,
            // then return it to the former one.
            newProject.removeProduct(product);
            formerProject.addProduct(product);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void persist(Product product) {
        product.truncateToLength();
		// Unlike the other methods, no session or transaction is opened here; the write is left to
		// HibernateUtil.save.
		dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
		HibernateUtil.save(product);
        fireProductChanged(product);
    }


    @Override
    public void attachProduct(Item item, Product product) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.lock(item, LockMode.NONE);
            session.lock(product, LockMode.NONE);
            // The link is made through the item before journaling, so the UPDATE entry is taken
            // after the new attachment.
            item.attachProduct(product);
            dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
            session.save(product);
            session.flush();
            tx.commit();
			fireProductAttached(item, product);
        } catch (HibernateException he) {
            logger.error("Failed to attach a product to an item", he);
            // Undo by detaching, the inverse of the call made in the try block.
            item.detachProduct(product);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }
   
    @Override
    public void detachProduct(Product product) {
        // Captured up front so the item can be relocked, re-attached to on failure and passed to
        // the detached event.
        Item formerItem = product.getItem();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.lock(formerItem, LockMode.NONE);
            session.lock(product, LockMode.NONE);
            formerItem.detachProduct(product);
            dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
            session.save(product);
            session.flush();
            tx.commit();
            fireProductDetached(formerItem, product);
        } catch (HibernateException he) {
            logger.error("Failed to detach a product from an item", he);
            formerItem.attachProduct(product);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void addProduct(Project project, Product product) {
        product.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.lock(project, LockMode.NONE);
            project.addProduct(product);
            // A CREATE journal entry, unlike the UPDATE entries written by the other methods.
            dao.addJournalEntryAndUpdateObject(product, JournalOperation.CREATE);
            session.save(product);
            session.flush();
            tx.commit();
            fireProductAdded(project, product);
        } catch (HibernateException he) {
            logger.error("Failed to save a new product", he);
            project.removeProduct(product);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removeProduct(Product product) {
        Project formerProject = product.getProject();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.lock(formerProject, LockMode.NONE);
            formerProject.removeProduct(product);
            // Keeps the product pointing at its former project after the removal, so the delete
            // and the removed event still see it.
            product.setProject(formerProject);
            session.delete(product);
            session.flush();
            tx.commit();
			fireProductRemoved(formerProject, product);
        } catch (HibernateException he) {
            logger.error("Failed to delete a product", he);
            formerProject.addProduct(product);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }

}
