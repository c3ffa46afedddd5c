/*
 * Contract for persisting projects, adding one under a client, removing it, moving it to another
 * client, managing listeners, and listing tag strings.
 */
package com.branolio.repository.dao;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ProjectDAOListener;

import java.util.List;

public interface ProjectDAO {
  public void persist(Project project);

  public void addProject(Client client, Project project);
  public void removeProject(Project project);
  public void moveProject(Project project, Client client);

  public void addProjectDAOListener(ProjectDAOListener listener);
  public void removeProjectDAOListener(ProjectDAOListener listener);

  public List<String> getTags();
}
