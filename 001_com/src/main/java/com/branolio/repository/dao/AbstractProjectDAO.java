/*
 * Holds project listeners and lets subclasses announce a project added, removed or moved, each
 * with its client, or a project changed. Each announcement calls the matching method on every
 * registered listener with a fresh ProjectDAOEvent. The client is included for add, remove and
 * move, while change sends the project alone. Subclasses keep the dao handle for storage and call
 * a fire method after the change.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractProjectDAO implements ProjectDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractProjectDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addProjectDAOListener(ProjectDAOListener listener) {
    this.listenerList.add(ProjectDAOListener.class, listener);
  }

  public void removeProjectDAOListener(ProjectDAOListener listener) {
    this.listenerList.remove(ProjectDAOListener.class, listener);
  }

  protected void fireProjectAdded(Client client, Project project) {
    Object[] listeners = this.listenerList.getListenerList();

    // Class-listener pairs are read from the end, so listeners hear events in reverse order of
    // registration. A listener that throws stops delivery to those not yet visited.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProjectDAOListener.class) {
        ProjectDAOEvent event = new ProjectDAOEvent(client, project);
        ((ProjectDAOListener)listeners[i+1]).projectAdded(event);
      }
    }
  }

  protected void fireProjectRemoved(Client client, Project project) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProjectDAOListener.class) {
        ProjectDAOEvent event = new ProjectDAOEvent(client, project);
        ((ProjectDAOListener)listeners[i+1]).projectRemoved(event);
      }
    }
  }

  protected void fireProjectChanged(Project project) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProjectDAOListener.class) {
        ProjectDAOEvent event = new ProjectDAOEvent(project);
        ((ProjectDAOListener)listeners[i+1]).projectChanged(event);
      }
    }
  }

  /**
   * Uses the same client-and-project event form as add and remove.
   */
  protected void fireProjectMoved(Client client, Project project) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProjectDAOListener.class) {
        ProjectDAOEvent event = new ProjectDAOEvent(client, project);
        ((ProjectDAOListener)listeners[i+1]).projectMoved(event);
      }
    }
  }
}
