/*
 * Keeps project-membership listeners and gives subclasses protected methods to report a membership
 * added to or removed from a project, or changed. Each method builds a new
 * ProjectMembershipDAOEvent for every registered listener and calls its matching method. Add and
 * remove include the project, and change includes only the membership. The dao handle is stored
 * for subclasses, which call these methods once a change is done.
 */
package com.branolio.repository.dao;

import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.repository.dao.event.ProjectMembershipDAOEvent;
import com.branolio.repository.dao.event.ProjectMembershipDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractProjectMembershipDAO implements ProjectMembershipDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractProjectMembershipDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  /**
   * The same listener may be registered more than once and is then notified once per registration.
   */
  public void addProjectMembershipDAOListener(ProjectMembershipDAOListener listener) {
    this.listenerList.add(ProjectMembershipDAOListener.class, listener);
  }

  public void removeProjectMembershipDAOListener(ProjectMembershipDAOListener listener) {
    this.listenerList.remove(ProjectMembershipDAOListener.class, listener);
  }

  protected void fireProjectMembershipAdded(Project project, ProjectMembership projectMembership) {
    Object[] listeners = this.listenerList.getListenerList();

    // Starting at length-2 and stepping by two lands on each class entry. For four listeners the
    // length is 8 and i runs 6, 4, 2 and 0, newest first.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProjectMembershipDAOListener.class) {
        ProjectMembershipDAOEvent event = new ProjectMembershipDAOEvent(project, projectMembership);
        ((ProjectMembershipDAOListener)listeners[i+1]).projectMembershipAdded(event);
      }
    }
  }

  protected void fireProjectMembershipRemoved(Project project, ProjectMembership projectMembership) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProjectMembershipDAOListener.class) {
        ProjectMembershipDAOEvent event = new ProjectMembershipDAOEvent(project, projectMembership);
        ((ProjectMembershipDAOListener)listeners[i+1]).projectMembershipRemoved(event);
      }
    }
  }

  protected void fireProjectMembershipChanged(ProjectMembership projectMembership) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ProjectMembershipDAOListener.class) {
        ProjectMembershipDAOEvent event = new ProjectMembershipDAOEvent(projectMembership);
        ((ProjectMembershipDAOListener)listeners[i+1]).projectMembershipChanged(event);
      }
    }
  }
}
