/*
 * Keeps projects in memory under their clients. Each mutator first changes the client–project
 * links on the objects, then writes a journal entry through the shared DAOAccess, and last fires
 * the matching event inherited from AbstractProjectDAO. Because of that order, listeners always
 * see a change that is already journaled.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Client;
import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.repository.dao.AbstractProjectDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.List;

public class ProjectDAOMemory extends AbstractProjectDAO {

	public ProjectDAOMemory(DAOAccess dao) {
		super(dao);
	}

	public void persist(Project project) {
		dao.addJournalEntryAndUpdateObject(project, JournalOperation.UPDATE);
		fireProjectChanged(project);
	}

	public void addProject(Client client, Project project) {
		client.addProject(project);
		dao.addJournalEntryAndUpdateObject(project, JournalOperation.CREATE);
		fireProjectAdded(client, project);
	}

	public void removeProject(Project project) {
		// The owning client is read before the project is detached, so the removed event can still
		// name the client it came from.
		Client client = project.getClient();
		client.removeProject(project);
		// Deletion is journaled through the journal DAO alone rather than
		// addJournalEntryAndUpdateObject.
		dao.getJournalEntryDAO().addJournalEntry(project, JournalOperation.DELETE); 	
		fireProjectRemoved(client, project);
	}

	public void moveProject(Project project, Client client) {
		// The old client is captured first because the moved event reports the client the project
		// left.
		Client oldClient = project.getClient();
		oldClient.removeProject(project);
		client.addProject(project);
		dao.addJournalEntryAndUpdateObject(project, JournalOperation.UPDATE);
		fireProjectMoved(oldClient, project);

	}

	@Override
	public List<String> getTags() {
		// Returns a fresh empty list on each call, so callers never see any tags.
		return new ArrayList<String>();
	}

}
