/*
 * Manages task listeners and lets subclasses report a task added, removed or moved, each with a
 * project, or a task changed. Each report passes a fresh TaskDAOEvent to the matching method of
 * every registered listener. Add, remove and move carry a project, and change carries only the
 * task. Subclasses do the storage work through the dao handle, then call the fire method.
 */
package com.branolio.repository.dao;

import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractTaskDAO implements TaskDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractTaskDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addTaskDAOListener(TaskDAOListener listener) {
    this.listenerList.add(TaskDAOListener.class, listener);
  }

  public void removeTaskDAOListener(TaskDAOListener listener) {
    this.listenerList.remove(TaskDAOListener.class, listener);
  }

  protected void fireTaskAdded(Project project, Task task) {
    Object[] listeners = this.listenerList.getListenerList();

    // Pairs are read from the end, so the newest listener is told first. With three listeners the
    // array has length 6 and i takes 4, 2 and 0, and a listener that throws ends delivery.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaskDAOListener.class) {
        TaskDAOEvent event = new TaskDAOEvent(project, task);
        ((TaskDAOListener)listeners[i+1]).taskAdded(event);
      }
    }
  }

  protected void fireTaskRemoved(Project project, Task task) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaskDAOListener.class) {
        TaskDAOEvent event = new TaskDAOEvent(project, task);
        ((TaskDAOListener)listeners[i+1]).taskRemoved(event);
      }
    }
  }

  protected void fireTaskChanged(Task task) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaskDAOListener.class) {
        TaskDAOEvent event = new TaskDAOEvent(task);
        ((TaskDAOListener)listeners[i+1]).taskChanged(event);
      }
    }
  }

  /**
   * A move event names one project, the one passed in.
   */
  protected void fireTaskMoved(Project project, Task task) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == TaskDAOListener.class) {
        TaskDAOEvent event = new TaskDAOEvent(project, task);
        ((TaskDAOListener)listeners[i+1]).taskMoved(event);
      }
    }
  }
}
