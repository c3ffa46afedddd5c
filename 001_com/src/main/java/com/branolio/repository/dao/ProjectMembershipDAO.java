/*
 * Contract for persisting project memberships, adding a membership to a project or removing it,
 * and managing listeners; DAOAccess builds one instance through createProjectMembershipDAO and
 * returns it from getProjectMembershipDAO.
 */
package com.branolio.repository.dao;

import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.repository.dao.event.ProjectMembershipDAOListener;

public interface ProjectMembershipDAO {
  public void persist(ProjectMembership projectMembership);

  public void addProjectMembership(Project project, ProjectMembership projectMembership);
  public void removeProjectMembership(ProjectMembership projectMembership);

  public void addProjectMembershipDAOListener(ProjectMembershipDAOListener listener);
  public void removeProjectMembershipDAOListener(ProjectMembershipDAOListener listener);
}
