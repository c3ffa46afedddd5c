/*
 * Declares how projects are saved, added to or removed from a Client, how listeners are
 * registered, and a list of tags as strings.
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
	
	public void addProjectDAOListener(ProjectDAOListener l);

	public void removeProjectDAOListener(ProjectDAOListener l);

	public List<String> getTags();
}
