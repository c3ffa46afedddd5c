/*
 * Keeps projects in memory under their client, editing the client's project list and then firing
 * added, removed or changed events; getTags returns a new empty list.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.dao.AbstractProjectDAO;

import java.util.ArrayList;
import java.util.List;

public class ProjectDAOMemory extends AbstractProjectDAO {

    public List<String> getTags() {
        return new ArrayList<String>();
    }

    public void persist(Project project) {
        fireProjectChanged(project);
    }

    public void addProject(Client client, Project project) {
        client.addProject(project);
        fireProjectAdded(client, project);
    }

    /**
     * A project without a client throws NullPointerException here, before any event.
     */
    public void removeProject(Project project) {
        Client client = project.getClient();
        client.removeProject(project);
        fireProjectRemoved(client, project);
    }
}
