/*
 * Persists Trip objects, which belong to a Project and may be attached to an Item, and TripRate
 * objects, which belong to a Business. Trip methods cover editing, creating, deleting, moving
 * between projects, attaching to and detaching from an item, and listing all trip tags. The
 * trip-rate methods cover editing, creating and deleting. Writes change the in-memory association,
 * then save within one transaction on the HibernateUtil current session. On HibernateException
 * that change is reversed, the transaction rolled back and the error logged, not rethrown. Trip
 * changes fire an event after commit, while the trip-rate methods fire none.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.dao.AbstractTripDAO;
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

class TripDAOHibernate extends AbstractTripDAO {
	private static Logger log = LoggerFactory.getLogger(TripDAOHibernate.class.getName());

	public TripDAOHibernate(DAOAccess dao) {
		super(dao);
	}

	@Override
	public void persist(Trip trip) {
		trip.truncateToLength();
		// Journaled before the save, so the UPDATE record is taken before the new values are
		// written.
		dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
		HibernateUtil.save(trip);
		fireTripChanged(trip);
	}

	@Override
	public void addTrip(Project project, Trip trip) {
		trip.truncateToLength();
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			// LockMode.NONE reattaches the detached project with no database lock or version
			// check, so adding the trip to its collection is tracked.
			session.lock(project, LockMode.NONE);
			project.addTrip(trip);
			dao.addJournalEntryAndUpdateObject(trip, JournalOperation.CREATE);
			session.save(trip);
			session.flush();
			tx.commit();
			fireTripAdded(project, trip);
		} catch (HibernateException e) {
			log.error("Failed to save a new trip", e);
			// Takes the trip back out of the project so memory matches the rolled-back database;
			// tx stays null if beginTransaction threw.
			project.removeTrip(trip);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void removeTrip(Trip trip) {
		Project project = trip.getProject();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.lock(project, LockMode.NONE);
			project.removeTrip(trip);
			// Sets the trip's project back to the one read above, whatever removeTrip did to that
			// link, before the delete.
			trip.setProject(project);
			session.delete(trip);
			session.flush();
			tx.commit();
			fireTripRemoved(project, trip);
		} catch (HibernateException e) {
			log.error("Failed to delete a trip", e);
			project.addTrip(trip);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void moveTrip(Trip trip, Project newProject) {
		Project oldProject = trip.getProject();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// Both projects are reattached, so removal from the old one and addition to the new
			// one are tracked in the same transaction.
			session.lock(oldProject, LockMode.NONE);
			session.lock(newProject, LockMode.NONE);
			oldProject.removeTrip(trip);
			newProject.addTrip(trip);
			dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
			session.update(trip);
			session.flush();
			tx.commit();
			fireTripMoved(oldProject, trip);
		} catch (HibernateException e) {
			log.error("Failed to move an trip", e);
			// Reverses the move in the opposite order: out of the new project, then back into the
			// old.
			newProject.removeTrip(trip);
			oldProject.addTrip(trip);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void attachTrip(Item item, Trip trip) {
		Session session = HibernateUtil.currentSession();

		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			// Both item and trip are reattached, so changes that item.attachTrip makes to either
			// one are tracked.
			session.lock(item, LockMode.NONE);
			session.lock(trip, LockMode.NONE);
			item.attachTrip(trip);
			dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
			session.save(trip);
			session.flush();
			tx.commit();
			fireTripAttached(item, trip);
		} catch (HibernateException e) {
			item.detachTrip(trip);
			if (tx != null) {
				tx.rollback();
			}
			log.error("Failed to attach a trip to an item", e);
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void detachTrip(Trip trip) {
		// The item comes from the trip itself, so the caller passes only the trip.
		Item item = trip.getItem();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.lock(item, LockMode.NONE);
			session.lock(trip, LockMode.NONE);
			item.detachTrip(trip);
			dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
			session.save(trip);
			session.flush();
			tx.commit();
			fireTripDetached(item, trip);
		} catch (HibernateException e) {
			// Re-attaches the trip in memory to undo the failed detach.
			item.attachTrip(trip);
			if (tx != null) {
				tx.rollback();
			}
			log.error("Failed to detach a trip from an item", e);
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

			// Each row is one trip's Tags value. The HashSet drops repeats, so {car, train} and
			// {car} give {car, train}, which is then sorted. A failure returns an empty list,
			// discarding any tags already merged.
			Query q = session.createQuery("SELECT tags FROM Trip");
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

	/**
	 * Trims, journals and saves a trip rate the way persist(Trip) does, but fires no change event.
	 */
	@Override
	public void persist(TripRate tripRate) {
		tripRate.truncateToLength();
		dao.addJournalEntryAndUpdateObject(tripRate, JournalOperation.UPDATE);
		HibernateUtil.save(tripRate);
	}

	@Override
	public void addTripRate(Business business, TripRate tripRate) {
		tripRate.truncateToLength();
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			session.lock(business, LockMode.NONE);
			// Adds the rate to the business's in-memory list inside the transaction; the catch
			// removes it again if the save fails.
			business.addTripRate(tripRate);
			dao.addJournalEntryAndUpdateObject(tripRate, JournalOperation.CREATE);
			session.save(tripRate);
			session.flush();
			tx.commit();
		} catch (HibernateException e) {
			log.error("Failed to save a new trip rate", e);
			business.removeTripRate(tripRate);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void removeTripRate(TripRate tripRate) {
		Business business = tripRate.getBusiness();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.lock(business, LockMode.NONE);
			business.removeTripRate(tripRate);
			// Sets the rate's business back to the one read above, whatever removeTripRate did to
			// that link, before the delete.
			tripRate.setBusiness(business);
			session.delete(tripRate);
			session.flush();
			tx.commit();
		} catch (HibernateException e) {
			log.error("Failed to delete a trip rate", e);
			business.addTripRate(tripRate);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

}
