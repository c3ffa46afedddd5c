/*
 * Persists Project objects under a Client: edits, creation, deletion, moves between clients, and a
 * sorted list of every tag used on any project. Each write first changes the client's in-memory
 * project list, then writes within one transaction on the session from
 * HibernateUtil.currentSession, and fires an event only after commit. On HibernateException the
 * list change is reversed, the transaction rolled back and the error logged without rethrowing.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.dao.AbstractProjectDAO;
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

class ProjectDAOHibernate extends AbstractProjectDAO {
	private static Logger log = LoggerFactory.getLogger(ProjectDAOHibernate.class.getName());

	public ProjectDAOHibernate(DAOAccess dao) {
		super(dao);
	}

	@Override
	public void persist(Project project) {
		project.truncateToLength();
		dao.addJournalEntryAndUpdateObject(project, JournalOperation.UPDATE);
		HibernateUtil.save(project);
		fireProjectChanged(project);
	}

	@Override
	public void moveProject(Project project, Client newClient) {
		Client oldClient = project.getClient();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			// Both clients are reattached without a database lock or version check, so removal
			// from the old one and addition to the new one are both tracked in this session.
			session.lock(oldClient, LockMode.NONE);
			session.lock(newClient, LockMode.NONE);
			oldClient.removeProject(project);
			newClient.addProject(project);
			dao.addJournalEntryAndUpdateObject(project, JournalOperation.UPDATE);
			session.update(project);
			session.flush();
			tx.commit();
			fireProjectMoved(oldClient, project);
		} catch (HibernateException e) {
			log.error("Failed to move a project", e);
			// Reverses the move in the opposite order: out of the new client, then back into the
			// old.
			newClient.removeProject(project);
			oldClient.addProject(project);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void addProject(Client client, Project project) {
		project.truncateToLength();
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			session.lock(client, LockMode.NONE);
			client.addProject(project);
			dao.addJournalEntryAndUpdateObject(project, JournalOperation.CREATE);
			session.save(project);
			session.flush();
			tx.commit();
			fireProjectAdded(client, project);
		} catch (HibernateException e) {
			log.error("Failed to save a new project", e);
			client.removeProject(project);
			if (tx != null) {
				tx.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void removeProject(Project project) {
		Client client = project.getClient();

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.lock(client, LockMode.NONE);
			client.removeProject(project);
			// Sets the project's client back to the one read above, whatever removeProject did to
			// that link, before the delete.
			project.setClient(client);
			session.delete(project);
			session.flush();
			tx.commit();
			fireProjectRemoved(client, project);
		} catch (HibernateException e) {
			log.error("Failed to delete a project", e);
			client.addProject(project);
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

			// Each row is one project's Tags value. The HashSet merges duplicates across projects,
			// so {b, a} and {a} give {a, b}.
			Query q = session.createQuery("SELECT tags FROM Project");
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
			// On failure the result is an empty list, discarding any tags already merged.
			tags = Collections.emptySet();
		} finally {
			HibernateUtil.closeSession();
		}

		List<String> sortedTags = new ArrayList<String>();
		sortedTags.addAll(tags);
		// Sorted in natural String order, so the example above yields [a, b].
		Collections.sort(sortedTags);

		return sortedTags;
	}
}
