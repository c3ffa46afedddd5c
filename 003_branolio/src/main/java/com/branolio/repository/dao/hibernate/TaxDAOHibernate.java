/*
 * Hibernate-backed DAO for taxes and tax groups owned by a business. Each add or remove runs in
 * one transaction on the calling thread's session: the business is reattached, its collection
 * changed, the tax or group saved or deleted, flushed and committed. On a HibernateException the
 * collection change is reversed and the transaction rolled back. The four add and remove methods
 * fire no notification, while the two persist overloads delegate to HibernateUtil.save and then
 * fire a changed event; every path ends by closing the thread's session.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.dao.AbstractTaxDAO;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaxDAOHibernate extends AbstractTaxDAO{

	private static Logger log = LoggerFactory.getLogger(TaxDAOHibernate.class.getName());

	@Override
	public void persist(Tax tax) {
		// Since save catches its own failure, fireTaxChanged runs even when the tax was not
		// stored.
		HibernateUtil.save(tax);
		fireTaxChanged(tax);
	}

	@Override
	public void addTax(Business business, Tax tax) {
		Session session = HibernateUtil.currentSession();
		Transaction trans = null;
		try {
			trans = session.beginTransaction();
			// LockMode.NONE reattaches the detached business to this session without locking rows
			// or checking its version.
			session.lock(business, LockMode.NONE);
			business.addTax(tax);
			session.save(tax);
			session.flush();
			trans.commit();
		} catch (HibernateException h) {
			log.error("Failed to save a new tax", h);
			// Undoing the in-memory add keeps the business's tax list equal to the database after
			// the rollback.
			business.removeTax(tax);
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
	public void removeTax(Tax tax) {
		// Read before removal so the undo can return the tax to its business.
		Business business = tax.getBusiness();
		Session session = HibernateUtil.currentSession();
		Transaction trans = null;
		try {
			trans = session.beginTransaction();
			session.lock(business, LockMode.NONE);
			business.removeTax(tax);
			session.delete(tax);
			session.flush();
			trans.commit();
		} catch (HibernateException h) {
			log.error("Failed to delete a tax", h);
			// Restores the tax to the business's list after a failed delete.
			business.addTax(tax);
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
	public void persist(TaxGroup taxGroup) {
		// As with taxes, the change event fires whether or not save succeeded.
		HibernateUtil.save(taxGroup);
		fireTaxGroupChanged(taxGroup);
	}

	@Override
	public void addTaxGroup(Business business, TaxGroup taxGroup) {
		Session session = HibernateUtil.currentSession();
		Transaction trans = null;
		try {
			trans = session.beginTransaction();
			session.lock(business, LockMode.NONE);
			business.addTaxGroup(taxGroup);
			session.save(taxGroup);
			session.flush();
			trans.commit();
		} catch (HibernateException h) {
			log.error("Failed to save a new tax group", h);
			// Reverses the add so the business does not list a group the database rejected.
			business.removeTaxGroup(taxGroup);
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
	public void removeTaxGroup(TaxGroup taxGroup) {
		// Captured first, for the undo in the catch block.
		Business business = taxGroup.getBusiness();
		Session session = HibernateUtil.currentSession();
		Transaction trans = null;
		try {
			trans = session.beginTransaction();
			session.lock(business, LockMode.NONE);
			business.removeTaxGroup(taxGroup);
			session.delete(taxGroup);
			session.flush();
			trans.commit();
		} catch (HibernateException h) {
			log.error("Failed to delete a tax group", h);
			// Puts the group back after the failed delete and before the rollback.
			business.addTaxGroup(taxGroup);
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
