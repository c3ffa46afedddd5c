/*
 * Persists ProjectMembership changes through Hibernate and notifies listeners.
 * addProjectMembership and removeProjectMembership reattach the project with LockMode.NONE and
 * change its membership collection. They then write and flush inside a transaction, commit, and
 * fire an event. A HibernateException undoes the collection change, rolls back and is only logged,
 * and the session is closed either way. persist journals an UPDATE and saves via
 * HibernateUtil.save with no transaction opened here.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.repository.dao.AbstractProjectMembershipDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO layer for ProjectMembership
 * 
 */
class HibernateProjectMembershipDAO extends AbstractProjectMembershipDAO {

    private static Logger logger = LoggerFactory.getLogger(HibernateProjectMembershipDAO.class
            .getName());
   
   
    /**
     * Constructor
     * 
     * @param dao
     *        access to other DAO classes
     */
    public HibernateProjectMembershipDAO(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(ProjectMembership membership) {
        membership.truncateToLength();
		dao.addJournalEntryAndUpdateObject(membership, JournalOperation.UPDATE);
		HibernateUtil.save(membership);
        fireProjectMembershipChanged(membership);
    }

    @Override
    public void addProjectMembership(Project project, ProjectMembership membership) {
        // Truncation comes before the CREATE journal entry so the entry and the saved row hold the
        // same values.
        membership.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Reattaches the project so this session tracks the change to its membership
            // collection.
            session.lock(project, LockMode.NONE);
            project.addMembership(membership);
            dao.addJournalEntryAndUpdateObject(membership, JournalOperation.CREATE);
            session.save(membership);
            session.flush();
            tx.commit();
            fireProjectMembershipAdded(project, membership);
        } catch (HibernateException he) {
            logger.error("Failed to save a new project membership", he);
            // Undo the add so the in-memory project matches the rolled-back database.
            project.removeMembership(membership);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removeProjectMembership(ProjectMembership membership) {
       // Read before the removal so the project is still known for the lock, the rollback and the
       // removed event.
       Project formerProject = membership.getProject();
       Session session = HibernateUtil.currentSession();
       Transaction tx = null;
       try {
          tx = session.beginTransaction();
          session.lock(formerProject, LockMode.NONE);
          formerProject.removeMembership(membership);
          // Keeps the membership pointing at its former project, so the delete and the event still
          // see it.
          membership.setProject(formerProject);
          session.delete(membership);
          session.flush();
          tx.commit();
		  fireProjectMembershipRemoved(formerProject, membership);
       } catch (HibernateException he) {
          logger.error("Failed to delete a project membership", he);
          formerProject.addMembership(membership);
          if (tx != null) {
             tx.rollback();
          }
          return;
       } finally {
          HibernateUtil.closeSession();
       }

    }

}
