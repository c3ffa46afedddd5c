/*
 * Hibernate-backed project DAO that adds and removes projects under a client, one transaction
 * each, keeping the client's project list and the database in step. It also collects the distinct
 * tags of all projects. Changes use the thread's session from HibernateUtil: they reattach the
 * client, update the collection, flush, commit and fire an event, undo the in-memory change on
 * failure, and close the session afterwards.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.dao.AbstractProjectDAO;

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

class ProjectDAOHibernate extends AbstractProjectDAO {

	private static Logger log = LoggerFactory
			.getLogger(ProjectDAOHibernate.class.getName());

	@Override
	public void persist(Project project) {
		// save swallows its own failure, so fireProjectChanged runs even if nothing was stored.
		HibernateUtil.save(project);
		fireProjectChanged(project);
	}

	@Override
	public void addProject(Client client, Project project) {
		Session session = HibernateUtil.currentSession();
		Transaction trans = null;
		try {
			trans = session.beginTransaction();
			// LockMode.NONE reattaches the detached client to this session without a row lock, so
			// the change to its project list is tracked.
			session.lock(client, LockMode.NONE);
			client.addProject(project);
			session.save(project);
			session.flush();
			trans.commit();
			fireProjectAdded(client, project);
		} catch (HibernateException h) {
			log.error("Failed to save a new project", h);
			// Removing the project again keeps the client's list equal to the database after the
			// rollback.
			client.removeProject(project);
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
	public void removeProject(Project project) {
		// Taken before removal so a failed delete can add the project back to the same client.
		Client client = project.getClient();
		Session session = HibernateUtil.currentSession();
		Transaction trans = null;
		try {
			trans = session.beginTransaction();
			session.lock(client, LockMode.NONE);
			client.removeProject(project);
			session.delete(project);
			session.flush();
			trans.commit();
			fireProjectRemoved(client, project);
		} catch (HibernateException h) {
			log.error("Failed to delete a project", h);
			client.addProject(project);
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
	public List<String> getTags() {
		Session session = HibernateUtil.currentSession();
		Transaction trans = null;
		Set<String> tags = new HashSet<String>();
		try {
			// Do the actual access to the database
			trans = session.beginTransaction();
			// Each row is the tags value of one project; putting them into a set drops tags shared
			// by several projects.
			List<?> list = session.createQuery("SELECT tags FROM Project")
					.list();
			for (Object obj : list) {
				tags.addAll(((Tags) obj).getTags());
			}
			trans.commit();
		} catch (HibernateException h) {
			log.error("Failed query the database for the list of tags", h);
			if (trans != null) {
				trans.rollback();
			}
			// Return an empty list
			tags = Collections.emptySet();
		} finally {
			// Also ensure to disconnect from Hibernate
			HibernateUtil.closeSession();
		}
		// The copy is sorted after the finally block, once the session is closed. For example,
		// projects tagged {"web","print"} and {"print"} give ["print", "web"]; a failed query
		// leaves the empty set and yields an empty list.
		List<String> order = new ArrayList<String>();
		order.addAll(tags);
		Collections.sort(order);
		return order;
	}
}
