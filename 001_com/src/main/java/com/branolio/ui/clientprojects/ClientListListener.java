package com.branolio.ui.clientprojects;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;

/**
 * Keeps ClientList's model in step with client and project DAO events. ClientList adds and removes
 * this listener; while registered, it keeps both the list and the model reachable.
 */
class ClientListListener implements ClientDAOListener, ProjectDAOListener {
	private ClientList clientList;
	private ClientListModel model;
	
	public ClientListListener(ClientList list, ClientListModel clientListModel) {
		clientList = list;
		model = clientListModel;
	}
	
	// Client changed
	@Override
	public void clientChanged(ClientDAOEvent event) {
		Client client = event.getClient();
		
		// Update model
		model.updateClient(client);
		
		// Select client
		if (model.contains(client)) {
			// Selection follows the changed client only if it is still in the model.
			clientList.setSelectedValue(client, true);
		}
	}
	
	// Client added
	@Override
	public void clientAdded(ClientDAOEvent event) {
		Client client = event.getClient();

		// Update model
		model.addClient(client);
		
		// Select client
		if (model.contains(client)) {
			// A new client is selected and scrolled into view only if the model now contains it.
			clientList.setSelectedValue(client, true);
			clientList.repaint();
		}
	}
	
	// Client removed
	@Override
	public void clientRemoved(ClientDAOEvent event) {
		Client client = event.getClient();
		
		// Update model
		model.removeClient(client);
		
		// Repaint client list
		clientList.repaint();
	}
	
	// - - -
	
	// Project added
	@Override
	public void projectAdded(ProjectDAOEvent event) {
		// Client being edited
		if (event.getProject().getStatus().isWorkAllowed()) clientList.repaint();
		
		// Client being shown
		Client client = event.getClient();
		// The model entry is refreshed on every add, while the repaint above happens only when the
		// project's status allows work.
		model.updateClient(client);
	}
	
	// Project changed
	@Override
	public void projectChanged(ProjectDAOEvent event) {
		Project project = event.getProject();

		// Repaint client list
		clientList.repaint();
		
		// Update model
		model.updateClient(project.getClient());
	}
	
	// Project moved
	@Override
	public void projectMoved(ProjectDAOEvent event) {
		// Client being edited
		clientList.repaint();
		
		// Clients being shown
		model.updateClient(event.getClient());
		// Both the event's client and the client the project now refers to are refreshed, so both
		// entries show the move.
		model.updateClient(event.getProject().getClient());
	}
	
	// Project removed
	@Override
	public void projectRemoved(ProjectDAOEvent event) {
		// Client being edited
		if (event.getProject().getStatus().isWorkAllowed()) clientList.repaint();
		
		// Client being shown
		Client client = event.getClient();
		model.updateClient(client);
	}

}
