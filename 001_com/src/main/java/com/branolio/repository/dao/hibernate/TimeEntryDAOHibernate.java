/*
 * Persists TimeEntry objects, which belong to a Task and may also be attached to an Item. Methods
 * cover editing, creating, deleting, moving between tasks, attaching to or detaching from an item,
 * and listing all tags used on time entries. Each write changes the in-memory association first,
 * then saves inside one transaction on the HibernateUtil current session and fires an event after
 * commit. On HibernateException the association change is reversed, the transaction rolled back
 * and the error logged, never rethrown. Edits, creates, moves, attaches and detaches each record a
 * journal entry before the object is written.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.AbstractTimeEntryDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TimeEntryDAOHibernate extends AbstractTimeEntryDAO {
	private static Logger log = LoggerFactory.getLogger(TimeEntryDAOHibernate.class.getName());

	public TimeEntryDAOHibernate(DAOAccess dao) {
		super(dao);
	}

	@Override
	public void persist(TimeEntry timeEntry) {
		timeEntry.truncateToLength();
		// The journal call comes before the save, so an UPDATE snapshot can still read the values
		// stored before this change.
		dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
		HibernateUtil.save(timeEntry);
		fireTimeEntryChanged(timeEntry);
	}

	@Override
	public void moveTimeEntry(TimeEntry timeEntry, Task newTask) {
		Task oldTask = timeEntry.getTask();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// Both tasks are reattached without a database lock or version check, so the entry's
			// removal from one and addition to the other are tracked together.
			session.lock(oldTask, LockMode.NONE);
			session.lock(newTask, LockMode.NONE);
			oldTask.removeTimeEntry(timeEntry);
			newTask.addTimeEntry(timeEntry);
			dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
			session.update(timeEntry);
			session.flush();
			tx.commit();
			fireTimeEntryMoved(oldTask, timeEntry);
		} catch (HibernateException e) {
			log.error("Failed to move a time entry", e);
			// Undoes the move in reverse order: out of the new task, then back into the old.
			newTask.removeTimeEntry(timeEntry);
			oldTask.addTimeEntry(timeEntry);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void addTimeEntry(Task task, TimeEntry timeEntry) {
		timeEntry.truncateToLength();
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			session.lock(task, LockMode.NONE);
			task.addTimeEntry(timeEntry);
			dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.CREATE);
			session.save(timeEntry);
			session.flush();
			tx.commit();
			fireTimeEntryAdded(task, timeEntry);
		} catch (HibernateException e) {
			log.error("Failed to save a new time entry", e);
			task.removeTimeEntry(timeEntry);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void removeTimeEntry(TimeEntry timeEntry) {
		Task task = timeEntry.getTask();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.lock(task, LockMode.NONE);
			task.removeTimeEntry(timeEntry);
			// Restores the entry's task to the one read above, whatever removeTimeEntry did to
			// that link, before the delete.
			timeEntry.setTask(task);
			session.delete(timeEntry);
			session.flush();
			tx.commit();
			fireTimeEntryRemoved(task, timeEntry);
		} catch (HibernateException e) {
			log.error("Failed to delete a time entry", e);
			task.addTimeEntry(timeEntry);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public List<String> getTags() {
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		Set<String> tags = new HashSet<String>();
		try {
			// get a view of the tags
			tx = session.beginTransaction();

			// Each row is one entry's Tags value. The HashSet collapses repeats, so {x, y} and {y}
			// give {x, y}, which is then sorted. A failed query yields an empty list, not a
			// partial one.
			Query q = session.createQuery("SELECT tags FROM TimeEntry");
			List<Tags> findTags = q.list();

			for (Tags findTag : findTags) {
				tags.addAll(findTag.getTags());
			}

			tx.commit();
		} catch (HibernateException e) {
			log.error("Failed query the database for the list of tags", e);
			if (tx != null) {
				tx.rollback();
			}
			tags = Collections.emptySet();
		} finally {
			HibernateUtil.closeSession();
		}

		List<String> sortedTags = new ArrayList<String>();
		sortedTags.addAll(tags);
		Collections.sort(sortedTags);

		return sortedTags;
	}

	@Override
	public void attachTimeEntry(Item item, TimeEntry timeEntry) {
		Session session = HibernateUtil.currentSession();

		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			// Both objects are reattached, so changes that item.attachTimeEntry makes to either
			// one are tracked by this session.
			session.lock(item, LockMode.NONE);
			session.lock(timeEntry, LockMode.NONE);
			item.attachTimeEntry(timeEntry);
			dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
			session.save(timeEntry);
			session.flush();
			tx.commit();
			fireTimeEntryAttached(item, timeEntry);
		} catch (HibernateException e) {
			// Undoes the attach before rollback, so the in-memory item matches the database.
			item.detachTimeEntry(timeEntry);
			if (tx != null) {
				tx.rollback();
			}
			log.error("Failed to attach a time entry to a service item", e);
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void detachTimeEntry(TimeEntry timeEntry) {
		// The item is read from the entry itself, so detaching needs no item argument.
		Item item = timeEntry.getItem();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.lock(item, LockMode.NONE);
			session.lock(timeEntry, LockMode.NONE);
			item.detachTimeEntry(timeEntry);
			dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
			session.save(timeEntry);
			session.flush();
			tx.commit();
			fireTimeEntryDetached(item, timeEntry);
		} catch (HibernateException e) {
			// Reattaches the entry in memory to undo the failed detach.
			item.attachTimeEntry(timeEntry);
			if (tx != null) {
				tx.rollback();
			}
			log.error("Failed to detach a time entry from a service item", e);
		} finally {
			HibernateUtil.closeSession();
		}
	}

}
