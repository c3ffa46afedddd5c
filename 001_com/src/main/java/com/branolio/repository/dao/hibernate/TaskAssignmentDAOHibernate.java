/*
 * Adds, removes and updates assignments on a task through Hibernate. Add and remove run in their
 * own transaction: they reattach the task with a no-op lock, change its assignment collection,
 * save or delete, flush, commit and then fire an event. On a HibernateException the collection
 * change is reversed and the transaction rolled back, and the session closes in finally on every
 * path.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.JournalOperation;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.repository.dao.AbstractTaskAssignmentDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TaskAssignmentDAOHibernate
    extends AbstractTaskAssignmentDAO
{
  private static Logger logger = LoggerFactory.getLogger(TaskAssignmentDAOHibernate.class.getName());

  public TaskAssignmentDAOHibernate(DAOAccess dao)
  {
    super(dao);
  }

  public void persist(TaskAssignment assignment)
  {
    assignment.truncateToLength();
    dao.addJournalEntryAndUpdateObject(assignment, JournalOperation.UPDATE);
    HibernateUtil.save(assignment);
    fireTaskAssignmentChanged(assignment);
  }

  public void addTaskAssignment(Task task, TaskAssignment assignment)
  {
    // Truncation happens before the transaction, so the shortened values remain even when the save
    // fails.
    assignment.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(task, LockMode.NONE);
      task.addAssignment(assignment);
      dao.addJournalEntryAndUpdateObject(assignment, JournalOperation.CREATE);
      session.save(assignment);
      session.flush();
      transaction.commit();
      fireTaskAssignmentAdded(task, assignment);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to save a new task assignment", e);
      // This undoes the add in memory, because the rollback restores only database rows.
      task.removeAssignment(assignment);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void removeTaskAssignment(TaskAssignment assignment)
  {
    // The task is captured first, so the catch block can re-add the assignment and the removed
    // event can name the task.
    Task task = assignment.getTask();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(task, LockMode.NONE);

      task.removeAssignment(assignment);
      // This points the assignment back at the captured task before the delete, whatever
      // removeAssignment did to that reference.
      assignment.setTask(task);
      session.delete(assignment);

      session.flush();
      transaction.commit();
      fireTaskAssignmentRemoved(task, assignment);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to delete a task assignment", e);
      task.addAssignment(assignment);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }
}
