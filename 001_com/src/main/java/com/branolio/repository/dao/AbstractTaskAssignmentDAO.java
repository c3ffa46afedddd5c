/*
 * Tracks task-assignment listeners and lets subclasses announce an assignment added to or removed
 * from a task, or changed. Each announcement calls the matching method on every registered
 * listener, with a new TaskAssignmentDAOEvent made for each one. Add and remove carry the task,
 * and change carries only the assignment. The dao handle is kept for subclasses, which fire after
 * their change.
 */
package com.branolio.repository.dao;

import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.repository.dao.event.TaskAssignmentDAOEvent;
import com.branolio.repository.dao.event.TaskAssignmentDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractTaskAssignmentDAO implements TaskAssignmentDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractTaskAssignmentDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  /**
   * No duplicate check is made, so registering the same listener a second time doubles its
   * notifications.
   */
  public void addTaskAssignmentDAOListener(TaskAssignmentDAOListener listener) {
    this.listenerList.add(TaskAssignmentDAOListener.class, listener);
  }

  public void removeTaskAssignmentDAOListener(TaskAssignmentDAOListener listener) {
    this.listenerList.remove(TaskAssignmentDAOListener.class, listener);
  }

  protected void fireTaskAssignmentAdded(Task task, TaskAssignment taskAssignment) {
    Object[] listeners = this.listenerList.getListenerList();

    // Visits the pairs from last to first, so with no listeners the loop does not run and no event
    // is created.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaskAssignmentDAOListener.class) {
        TaskAssignmentDAOEvent event = new TaskAssignmentDAOEvent(task, taskAssignment);
        ((TaskAssignmentDAOListener)listeners[i+1]).taskAssignmentAdded(event);
      }
    }
  }

  protected void fireTaskAssignmentRemoved(Task task, TaskAssignment taskAssignment) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaskAssignmentDAOListener.class) {
        TaskAssignmentDAOEvent event = new TaskAssignmentDAOEvent(task, taskAssignment);
        ((TaskAssignmentDAOListener)listeners[i+1]).taskAssignmentRemoved(event);
      }
    }
  }

  protected void fireTaskAssignmentChanged(TaskAssignment taskAssignment) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaskAssignmentDAOListener.class) {
        TaskAssignmentDAOEvent event = new TaskAssignmentDAOEvent(taskAssignment);
        ((TaskAssignmentDAOListener)listeners[i+1]).taskAssignmentChanged(event);
      }
    }
  }
}
