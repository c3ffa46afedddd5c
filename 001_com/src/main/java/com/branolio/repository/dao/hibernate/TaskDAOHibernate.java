/*
 * Persists tasks and task categories, moves tasks between projects, and answers lookups for a
 * person's recent tasks, all task tags and units of measure. Writing methods follow one pattern:
 * reassociate the owning project or business with the session, change the in-memory lists, journal
 * the object through the shared DAOAccess, then save, flush and commit. Task events are fired
 * after commit, but task category methods fire none. On a HibernateException the in-memory change
 * is undone and the transaction rolled back. The session from HibernateUtil is closed on every
 * path. Lookup methods log a failure instead of throwing it.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.JournalOperation;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.AbstractTaskDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate-specific implementation of TaskDAO.
 */
class TaskDAOHibernate extends AbstractTaskDAO {

  private static final Logger logger = LoggerFactory.getLogger(TaskDAOHibernate.class
      .getName());

  public TaskDAOHibernate(DAOAccess dao) {
    super(dao);
  }

  /**
   * Saves an edited task through HibernateUtil without a local transaction; truncation comes first
   * so the journal entry and the row agree.
   */
  public void persist(Task task) {
    task.truncateToLength();
    this.dao.addJournalEntryAndUpdateObject(task, JournalOperation.UPDATE);
    HibernateUtil.save(task);
    fireTaskChanged(task);
  }

  /**
   * Moves a task to the given project in one transaction. Both projects are reassociated so both
   * task lists are tracked, and the task is written with update because it already exists.
   */
  public void moveTask(Task task, Project project) {
    Project originalProject = task.getProject();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(originalProject, LockMode.NONE);
      session.lock(project, LockMode.NONE);
      originalProject.removeTask(task);
      project.addTask(task);
      this.dao.addJournalEntryAndUpdateObject(task, JournalOperation.UPDATE);
      session.update(task);
      session.flush();
      tx.commit();
      // The moved event is given the original project, the one the task has just left.
      fireTaskMoved(originalProject, task);
    } catch (HibernateException e) {
      TaskDAOHibernate.logger.error("Failed to move a task", e);
      // Undoes the in-memory move by taking the task out of the target project's list and putting
      // it back in its original project's list; the database side is undone by the rollback.
      project.removeTask(task);
      originalProject.addTask(task);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  /**
   * Adds a new task to a project; the CREATE journal entry is written before the save, and
   * listeners hear of it only after commit.
   */
  public void addTask(Project project, Task task) {
    task.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(project, LockMode.NONE);
      project.addTask(task);
      this.dao.addJournalEntryAndUpdateObject(task, JournalOperation.CREATE);
      session.save(task);
      session.flush();
      tx.commit();
      fireTaskAdded(project, task);
    } catch (HibernateException e) {
      TaskDAOHibernate.logger.error("Failed to save a new task", e);
      project.removeTask(task);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void removeTask(Task task) {
    Project project = task.getProject();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(project, LockMode.NONE);
      project.removeTask(task);
      // Sets the task's project again after it leaves the project's list, so the delete and
      // fireTaskRemoved still see where it came from; the DELETE journal entry comes from
      // DeletedObjectsHandler.
      task.setProject(project);
      session.delete(task);
      session.flush();
      tx.commit();
      fireTaskRemoved(project, task);
    } catch (HibernateException e) {
      TaskDAOHibernate.logger.error("Failed to delete a task", e);
      project.addTask(task);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  /**
   * Returns up to count distinct active tasks that the person most recently logged time on,
   * grouped by client and then by project. Every client, project and task of the business is first
   * reassociated with the session so they can be navigated inside it. The result is empty if count
   * is 0 or no entries match. On a HibernateException the error is logged and the list is returned
   * as far as it was built.
   */
  public List<Task> getLatestTasks(Business business, int count,
      Person person) {
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    List<Task> tasks = new ArrayList<Task>();
    try {
      tx = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      for (Client client : business.getClients()) {
        session.lock(client, LockMode.NONE);
        for (Project p : client.getProjects()) {
          session.lock(p, LockMode.NONE);
          for (Task t : p.getTasks()) {
            session.lock(t, LockMode.NONE);
          }
        }
      }
      // Selects the time entries created by this person, newest first by dateLong, so the first
      // distinct tasks met are the most recent ones.
      String query = "from TimeEntry te where creatorid = " + person.getId()
          + " order by te.dateLong desc";
      List<?> entries = session.createQuery(query).list();
      if (entries != null) {
        List<Task> latest = new ArrayList<Task>();
        Iterator<?> items = entries.iterator();
        while (items.hasNext()) {
          TimeEntry entry = (TimeEntry) items.next();
          // Scanning stops once count tasks are gathered; entries for inactive tasks or for tasks
          // already gathered don't count toward the limit.
          if (latest.size() < count) {
            Task task = entry.getTask();
            Project project = task.getProject();
            // A task counts as active only if its client is active, its project status allows work
            // and the task is not completed.
            boolean active = project.getClient().isActive()
                && project.getStatus().isWorkAllowed()
                && !task.isCompleted();
            if (active) {
              if (!latest.contains(task)) {
                latest.add(task);
              }
            }
          } else {
            break;
          }
        }
        // Clients and projects are collected in the order their first task appears in latest.
        List<Client> clients = new ArrayList<Client>();
        List<Project> projects = new ArrayList<Project>();
        for (Task task : latest) {
          Project project = task.getProject();
          if (!projects.contains(project)) {
            projects.add(project);
          }
          Client client = project.getClient();
          if (!clients.contains(client)) {
            clients.add(client);
          }
        }
        // Rebuilds the result grouped by client, then by project, keeping recency order within
        // each project. For example, latest [T1 in P1/C1, T2 in P2/C2, T3 in P1/C1] gives projects
        // [P1, P2], clients [C1, C2] and the result [T1, T3, T2].
        for (Client client : clients) {
          for (Project project : projects) {
            Client projectClient = project.getClient();
            for (Task task : latest) {
              Project taskProject = task.getProject();
              if (client.equals(projectClient)
                  && project.equals(taskProject)) {
                tasks.add(task);
              }
            }
          }
        }
      }
      tx.commit();
    } catch (HibernateException e) {
      TaskDAOHibernate.logger.error("Failed to query the database for projects",
          e);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
    return tasks;
  }

  /**
   * Returns every tag used on any task, each once and sorted; each Tags value adds its whole
   * collection to the set. On a HibernateException the set is replaced by an empty one, so the
   * caller gets an empty list instead of an error.
   */
  @SuppressWarnings("unchecked")
  public List<String> getTags() {
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    Set<String> tags = new HashSet<String>();
    try {
      tx = session.beginTransaction();
      List<Tags> queryResult = (List<Tags>) session.createQuery(
          "SELECT tags FROM Task").list();
      for (Tags t : queryResult) {
        tags.addAll(t.getTags());
      }
      tx.commit();
    } catch (HibernateException e) {
      TaskDAOHibernate.logger.error("Failed query the database for the list of tags",
          e);
      if (tx != null) {
        tx.rollback();
      }
      tags = Collections.emptySet();
    } finally {
      HibernateUtil.closeSession();
    }
    List<String> results = new ArrayList<String>();
    results.addAll(tags);
    Collections.sort(results);
    return results;
  }

  /**
   * Merges the distinct units of measure used by tasks and task categories into one sorted list.
   * Unlike the item version, it catches every Exception, and when the list ends up empty it falls
   * back to the names of all QuantityType.TYPES instead of a single unit.
   */
  @SuppressWarnings("unchecked")
  public List<String> getTaskUnitsOfMeasure() {
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    List<String> units = new ArrayList<String>();
    try {
      tx = session.beginTransaction();
      Set<String> set = new HashSet<String>();
      set.addAll((List<String>) session.createQuery(
          "SELECT DISTINCT unitOfMeasure FROM Task").list());
      set.addAll((List<String>) session.createQuery(
          "SELECT DISTINCT unitOfMeasure FROM TaskCategory").list());
      units.addAll(set);
      Collections.sort(units);
      tx.commit();
    } catch (Exception e) {
      TaskDAOHibernate.logger.error(
          "Failed query the database for the list of units of measure for tasks",
          e);
      if (tx != null) {
        tx.rollback();
      }
      units = new ArrayList<String>();
    } finally {
      HibernateUtil.closeSession();
    }
    if (units.isEmpty()) {
      for (QuantityType type : QuantityType.TYPES) {
        units.add(type.toString());
      }
    }
    return units;
  }

  /**
   * Task categories are journaled and saved like tasks, but fire no listener event.
   */
  public void persist(TaskCategory category) {
    category.truncateToLength();
    this.dao.addJournalEntryAndUpdateObject(category,
        JournalOperation.UPDATE);
    HibernateUtil.save(category);
  }

  public void addTaskCategory(Business business, TaskCategory category) {
    category.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      // On failure the category is taken back out of the business so memory matches the
      // rolled-back database.
      business.addTaskCategory(category);
      this.dao.addJournalEntryAndUpdateObject(category,
          JournalOperation.CREATE);
      session.save(category);
      session.flush();
      tx.commit();
    } catch (HibernateException e) {
      TaskDAOHibernate.logger.error("Failed to save a new task category", e);
      business.removeTaskCategory(category);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

  public void removeTaskCategory(TaskCategory category) {
    Business business = category.getBusiness();
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      business.removeTaskCategory(category);
      // Sets the category's business again after it leaves the business's list, so the category
      // still refers to it during the delete.
      category.setBusiness(business);
      session.delete(category);
      session.flush();
      tx.commit();
    } catch (HibernateException e) {
      TaskDAOHibernate.logger.error("Failed to delete a task category", e);
      business.addTaskCategory(category);
      if (tx != null) {
        tx.rollback();
      }
    } finally {
      HibernateUtil.closeSession();
    }
  }

}
