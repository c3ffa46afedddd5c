/*
 * Records and reads back an audit trail of changes to BaseObject instances, one JournalEntry row
 * per change holding a timestamp, the object's uuid, its simple class name as type, the operation
 * and, for UPDATE and DELETE, an XML snapshot of the earlier state. Readers select rows whose id
 * is above a given mark, optionally narrowed to one object, and an object's whole history can be
 * deleted. Every database call opens and closes its own session. Failures are logged, not thrown,
 * and the value-returning methods then fall back to -1 or an empty list.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.BaseObject;
import com.branolio.data.JournalEntry;
import com.branolio.data.JournalOperation;
import com.branolio.repository.dao.AbstractJournalEntryDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JournalEntryDAOHibernate extends AbstractJournalEntryDAO {
	private static Logger log = LoggerFactory.getLogger(JournalEntryDAOHibernate.class.getName());

	/**
	 * Synchronized on this DAO, so entries are written one at a time. Returns the new entry's
	 * generated id, or -1 if Hibernate fails.
	 */
	@Override
	public synchronized Long addJournalEntry(BaseObject instance,
											 JournalOperation operation) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			Transaction tx = session.beginTransaction();

			// new journal entry
			JournalEntry journalEntry = new JournalEntry(new Date(), instance.getUuid(), instance
					.getClass().getSimpleName(), operation, null);
			// The UPDATE snapshot is loaded through this fresh session, so it reflects the stored
			// row before the caller's change. The caller must therefore journal before saving the
			// changed object.
			if (operation.equals(JournalOperation.UPDATE)) {
				Object oldInstance = session.load(instance.getClass(), instance.getId());
				String xmlBeforeUpdate = JournalEntry.toXML(oldInstance);
				journalEntry.setOldValue(xmlBeforeUpdate);
			}

			else if (operation.equals(JournalOperation.DELETE)) {
				// For DELETE the passed object is serialised as it is. Other operations such as
				// CREATE keep a null old value.
				String xmlBeforeDelete = JournalEntry.toXML(instance);
				journalEntry.setOldValue(xmlBeforeDelete);
			}

			session.save(journalEntry);
			session.flush();
			tx.commit();

			// Fired only after a successful commit.
			fireJournalEntryAdded(journalEntry);

			return journalEntry.getId();
		} catch (HibernateException e) {
			log.error("Failed to add a new journal entry", e);
		} finally {
			session.close();
		}
		return new Long(-1);
	}

	@Override
	public void deleteJournalEntry(BaseObject instance) {
		deleteJournalEntry(instance.getClass(), instance.getUuid());
	}

	/**
	 * Removes every entry whose uuid and type match, with type compared against getSimpleName(),
	 * the same string addJournalEntry stores.
	 */
	@Override
	public synchronized void deleteJournalEntry(Class clazz, UUID uuid) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			Transaction tx = session.beginTransaction();

			Query q = session.createQuery("from " + JournalEntry.class.getSimpleName()
					+ " where uuid = :uuid and type = :type");
			q.setParameter("uuid", uuid);
			q.setParameter("type", clazz.getSimpleName());

			List<JournalEntry> list = q.list();
			for (JournalEntry entry : list) {
				session.delete(entry);
				fireJournalEntryDeleted(entry);
			}

			tx.commit();
		} catch (HibernateException e) {
			log.error("Failed to delete a journal entry", e);
		} finally {
			session.close();
		}
	}

	@Override
	public Long getCurrentJournalEntryId() {
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			Transaction tx = session.beginTransaction();

			Query q = session.createQuery("select max(id) from "
					+ JournalEntry.class.getSimpleName());

			// max(id) over an empty table gives null, so null means no entries exist, while -1
			// means the query failed.
			Long id = (Long) q.uniqueResult();

			tx.commit();

			return id;
		} catch (HibernateException e) {
			log.error("Failed to get the id of the latest journal entry", e);
		} finally {
			session.close();
		}

		return new Long(-1);
	}

	/**
	 * Returns entries with id strictly above the mark; a mark of 40 yields entry 41 onward.
	 */
	@Override
	public synchronized List<JournalEntry> getJournalEntries(Long firstJournalEntryId) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			Transaction tx = session.beginTransaction();

			Query q = session.createQuery("from "
					+ JournalEntry.class.getSimpleName() + " je where je.id > :firstJournalEntryId");
			q.setParameter("firstJournalEntryId", firstJournalEntryId);

			List<JournalEntry> list = (List<JournalEntry>) q.list();

			tx.commit();

			return list;
		} catch (HibernateException e) {
			log.error("Failed to get the list of journal entries", e);
		} finally {
			session.close();
		}

		return new ArrayList<JournalEntry>();
	}

	/**
	 * With a mark of 0 the filter becomes id > 0, which keeps every entry of the object that has a
	 * positive id.
	 */
	@Override
	public List<JournalEntry> getJournalEntries(Class clazz, UUID uuid) {
		return getJournalEntries(clazz, uuid, new Long(0));
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized List<JournalEntry> getJournalEntries(Class clazz, UUID uuid,
															 Long firstJournalEntryId) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			Transaction tx = session.beginTransaction();

			Query q = session.createQuery("from " + JournalEntry.class.getSimpleName()
					+ " where uuid = :uuid and type = :type and id > :firstJournalEntryId");
			q.setParameter("uuid", uuid);
			q.setParameter("type", clazz.getSimpleName());
			q.setParameter("firstJournalEntryId", firstJournalEntryId);

			List<JournalEntry> list = q.list();

			tx.commit();

			return list;
		} catch (HibernateException e) {
			log.error("Failed to get the list of journal entries", e);
		} finally {
			session.close();
		}

		return new ArrayList<JournalEntry>();
	}
}
