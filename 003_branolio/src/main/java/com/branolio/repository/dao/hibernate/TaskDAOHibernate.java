/*
 * Writes task and task-category changes to the database through Hibernate and answers task
 * queries. The queries cover recently worked tasks, all task tags and the known units of measure.
 * Each mutating method follows one order: current session, begin transaction, reattach the owners,
 * edit the in-memory collections, save, update or delete, flush, commit, and then fire the
 * listener event. On a HibernateException the in-memory edit is reversed and the transaction
 * rolled back, with no event fired. The session is closed in finally on every path.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.AbstractTaskDAO;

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

class TaskDAOHibernate extends AbstractTaskDAO {
  private static Logger logger = LoggerFactory.getLogger(TaskDAOHibernate.class.getName());
  
  @Override
  public void persist(Task task) {
    HibernateUtil.save(task);
    fireTaskChanged(task);
  }

  @Override
  public void moveTask(Task task, Project newProject) {
    // The old project is captured before the move so the rollback path can put the task back and
    // the moved event can report it.
    Project oldProject = task.getProject();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // LockMode.NONE only reassociates both projects with this session and takes no database
      // lock. Their task collections can then be changed here.
      session.lock(oldProject, LockMode.NONE);
      session.lock(newProject, LockMode.NONE);
      oldProject.removeTask(task);
      newProject.addTask(task);
      // update is used rather than save because the task already exists and is only being moved.
      session.update(task);
      session.flush();
      transaction.commit();
      
      // The event is fired only after commit, so listeners never see a move that was rolled back.
      fireTaskMoved(oldProject, task);
    } catch(HibernateException e) {
      logger.error("Failed to move a task", e);
      
      // The order is the reverse of the move: first out of the new project, then back into the old
      // one.
      newProject.removeTask(task);
      oldProject.addTask(task);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void addTask(Project project, Task task) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // Reattaching the project lets addTask change its collection before save inserts the new
      // task.
      session.lock(project, LockMode.NONE);
      project.addTask(task);
      session.save(task);
      session.flush();
      transaction.commit();
      
      fireTaskAdded(project, task);
    } catch(HibernateException e) {
      logger.error("Failed to save a new task", e);
      
      // Removes the unsaved task from the project so memory does not show a task the database
      // never stored.
      project.removeTask(task);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void removeTask(Task task) {
    // The project is read before the delete so the catch block knows where to restore the task.
    Project project = task.getProject();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(project, LockMode.NONE);
      project.removeTask(task);
      // The in-memory removal comes before the delete, and both are undone together if the flush
      // or commit fails.
      session.delete(task);
      session.flush();
      transaction.commit();
      
      fireTaskRemoved(project, task);
    } catch(HibernateException e) {
      logger.error("Failed to delete a task", e);
      
      project.addTask(task);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  /* (non-Javadoc)
   * @see com.branolio.repository.dao.AbstractTaskDAO#getLatestTasks(com.branolio.data.Business, int)
   */
  @Override
  public List<Task> getLatestTasks(Business business, int maxTasks) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    List<Task> latestTasks = new ArrayList<Task>();
    try {
      transaction = session.beginTransaction();
      // Reattaches the whole graph from business through clients and projects down to tasks. Their
      // collections and the task-to-project links used below can then load in this session.
      session.lock(business, LockMode.NONE);
      for (Client client : business.getClients()) {
        session.lock(client, LockMode.NONE);
        for (Project project : client.getProjects()) {
          session.lock(project, LockMode.NONE);
          for (Task task : project.getTasks())
            session.lock(task, LockMode.NONE);
        }
      }
      
      @SuppressWarnings("unchecked")
      List<TimeEntry> timeEntries = session.createQuery("from TimeEntry te order by te.date desc").list();
      if (timeEntries != null) {
        // Filter latest tasks
        List<Task> tasks = new ArrayList<Task>();
        for (TimeEntry timeEntry : timeEntries) {
          // The limit is checked before a task is added, so a maxTasks of zero or less yields no
          // tasks.
          if (tasks.size() >= maxTasks)
            break;
          Task task = timeEntry.getTask();
          Project project = task.getProject();
          // A task qualifies only if its client is active, its project is not finished, the task
          // itself is not completed and it was not picked already. This keeps one slot per task
          // even when it has many entries.
          if(project.getClient().isActive() && !project.isFinished() && !task.isCompleted() && !tasks.contains(task))
            tasks.add(task);
        }
        
        // Sort tasks by client and project
        List<Client> clients = new ArrayList<Client>();
        // Clients and projects are kept in the order they were first met among the picked tasks,
        // which is recency order.
        List<Project> projects = new ArrayList<Project>();
        for(Task task : tasks) {
          Project project = task.getProject();
          if(!projects.contains(project))
            projects.add(project);
          
          Client client = project.getClient();
          if(!clients.contains(client))
            clients.add(client);
        }
        
        // Groups the result by client, then by project, keeping recency order inside each group.
        // Example: picks T1 (P1, C1), T2 (P2, C2), T3 (P1, C1) give the clients [C1, C2], the
        // projects [P1, P2] and the output [T1, T3, T2].
        for(Client client : clients)
          for(Project project : projects) {
            Client projectClient = project.getClient();
            for(Task task : tasks) {
              Project taskProject = task.getProject();
              if(client.equals(projectClient) && project.equals(taskProject))
                latestTasks.add(task);
            }
          }
      }
      
      transaction.commit();
    } catch (HibernateException e) {
      // On failure the method still returns latestTasks, which is empty unless the failure came
      // only at commit.
      logger.error("Failed to query the database for projects", e);
      if (transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
    
    return latestTasks;
  }

  @Override
  public Task getTask(long id) {
    // Searches the in-memory data held by the Repository instance rather than querying the
    // database, and returns the first task whose id matches.
    for(Client client : Repository.getInstance().getData().getClients())
      for(Project project : client.getProjects())
        for(Task task : project.getTasks())
          if(task.getId().equals(id))
            return task;
    
    // null means no task with that id exists under any client's projects in memory.
    return null;
  }

  @Override
  public List<String> getTags() {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    Set<String> allTags = new HashSet<String>();
    try {
      transaction = session.beginTransaction();
      // Collects the tags of every task into one set, so duplicate tags across tasks appear once
      // in the sorted result.
      for(Tags tags : (List<Tags>) session.createQuery("SELECT tags FROM Task").list())
        allTags.addAll(tags.getTags());
      transaction.commit();
    } catch (HibernateException e) {
      logger.error("Failed query the database for the list of tags", e);
      if (transaction != null)
        transaction.rollback();
      // Any query failure yields an empty tag list.
      allTags = Collections.emptySet();
    } finally {
      HibernateUtil.closeSession();
    }
    
    List<String> sortedTags = new ArrayList<String>();
    sortedTags.addAll(allTags);
    Collections.sort(sortedTags);
    return sortedTags;
  }
  
  @Override
  public List<String> getTaskUnitsOfMeasure() {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    List<String> units = new ArrayList<String>();
    try {
      transaction = session.beginTransaction();
      Set<String> allTags = new HashSet<String>();
      // Units come from both tasks and task categories; the set merges a unit that appears in both
      // into one entry.
      allTags.addAll(session.createQuery("SELECT DISTINCT unitOfMeasure FROM Task").list());
      allTags.addAll(session.createQuery("SELECT DISTINCT unitOfMeasure FROM TaskCategory").list());
      units.addAll(allTags);
      Collections.sort(units);
      transaction.commit();
    } catch (Exception e) {
      logger.error("Failed query the database for the list of units of measure for tasks", e);
      if (transaction != null)
        transaction.rollback();
      units = new ArrayList<String>();
    } finally {
      HibernateUtil.closeSession();
    }
    
    // When the database has no units, or the query failed, the list is filled with the string form
    // of each QuantityType in TYPES. Callers therefore get the defaults instead of an empty list.
    if (units.isEmpty())
      for (QuantityType type : QuantityType.TYPES)
        units.add(type.toString());
    
    return units;
  }

  @Override
  public void persist(TaskCategory taskCategory) {
    // Saving a task category fires no listener event, unlike persisting a task.
    HibernateUtil.save(taskCategory);
  }

  @Override
  public void addTaskCategory(Business business, TaskCategory taskCategory) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // The business is reattached so addTaskCategory can change its collection inside this
      // transaction.
      session.lock(business, LockMode.NONE);
      business.addTaskCategory(taskCategory);
      session.save(taskCategory);
      session.flush();
      transaction.commit();
    } catch(HibernateException e) {
      logger.error("Failed to save a new task category", e);
      
      // Category changes notify no listeners, so a failure only has to restore the in-memory
      // collection.
      business.removeTaskCategory(taskCategory);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }

  @Override
  public void removeTaskCategory(TaskCategory taskCategory) {
    // The owning business is read first so a failed delete can put the category back.
    Business business = taskCategory.getBusiness();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      business.removeTaskCategory(taskCategory);
      session.delete(taskCategory);
      session.flush();
      transaction.commit();
    } catch(HibernateException e) {
      logger.error("Failed to delete a task category", e);
      
      business.addTaskCategory(taskCategory);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
}
