/*
 * Stores taxes and tax groups through Hibernate, each owned by a Business. persist journals the
 * object as an update, saves it through HibernateUtil.save and fires a change event. The add and
 * remove methods reattach the business to the current session and change its tax or tax group
 * collection and the database row in one transaction. On a HibernateException they reverse the
 * collection change, roll back and only log. Unlike persist, none of the add or remove methods
 * fires a listener event, and each closes the current session when it ends.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.dao.AbstractTaxDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate based implementation of the Tax & TaxGroup DAO
 */
public class TaxDAOHibernate extends AbstractTaxDAO {

    private static Logger logger = LoggerFactory.getLogger(TaxDAOHibernate.class.getName());

    public TaxDAOHibernate(DAOAccess daoAcess) {
        super(daoAcess);
    }

    public void persist(Tax tax) {
        tax.truncateToLength();

        // Journaling precedes the save, so the write includes whatever the journal call updates on
        // the tax.
        dao.addJournalEntryAndUpdateObject(tax, JournalOperation.UPDATE);
        HibernateUtil.save(tax);
        fireTaxChanged(tax);
    }

    public void addTax(Business business, Tax tax) {
        tax.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();
            // Reattach the business without a database lock so the change to its tax collection is
            // tracked in this session.
            session.lock(business, LockMode.NONE);
            business.addTax(tax);
            dao.addJournalEntryAndUpdateObject(tax, JournalOperation.CREATE);
            session.save(tax);

            session.flush();
            tx.commit();
        } catch (HibernateException e) {
            logger.error("Failed to save a new tax", e);
            // Undo the in-memory add so the business matches the rolled-back database.
            business.removeTax(tax);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }

    }

    public void removeTax(Tax tax) {
        Business business = tax.getBusiness();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            session.lock(business, LockMode.NONE);
            business.removeTax(tax);
            // Sets the tax's business again to the one read at the start, after it leaves the
            // collection and before the delete.
            tax.setBusiness(business);
            session.delete(tax);

            session.flush();
            tx.commit();
        } catch (HibernateException e) {
            logger.error("Failed to delete a tax", e);
            // Restore the tax to the business's collection after a failed delete.
            business.addTax(tax);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    public void persist(TaxGroup taxGroup) {
        taxGroup.truncateToLength();
        // Same order as for a single tax: truncate, journal as update, then save.
        dao.addJournalEntryAndUpdateObject(taxGroup, JournalOperation.UPDATE);
        HibernateUtil.save(taxGroup);
        fireTaxGroupChanged(taxGroup);
    }

    public void addTaxGroup(Business business, TaxGroup taxGroup) {
        taxGroup.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();
            session.lock(business, LockMode.NONE);
            // The group joins the business collection before journaling and save, and the catch
            // block below takes it out again on failure.
            business.addTaxGroup(taxGroup);
            dao.addJournalEntryAndUpdateObject(taxGroup,
                    JournalOperation.CREATE);
            session.save(taxGroup);

            session.flush();
            tx.commit();
        } catch (HibernateException e) {
            logger.error("Failed to save a new tax group", e);
            business.removeTaxGroup(taxGroup);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    public void removeTaxGroup(TaxGroup taxGroup) {
        Business business = taxGroup.getBusiness();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            session.lock(business, LockMode.NONE);
            business.removeTaxGroup(taxGroup);
            // As for a single tax, the group's business is set again after removal from the
            // collection and before the delete.
            taxGroup.setBusiness(business);
            session.delete(taxGroup);

            session.flush();
            tx.commit();
        } catch (HibernateException e) {
            logger.error("Failed to delete a tax group", e);
            // Put the group back into the business's collection to match the rolled-back row.
            business.addTaxGroup(taxGroup);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
