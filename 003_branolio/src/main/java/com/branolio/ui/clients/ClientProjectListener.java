/*
 * Listens to client and project DAO events for a ClientList and turns each one into a
 * ClientListModel update plus a selection change or repaint on the list. Client events add, update
 * or remove the matching entry. Project events refresh the entry of the client the project belongs
 * to.
 */
package com.branolio.ui.clients;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;

/**
 * Keeps the client list up to date when clients or projects change.
 */
class ClientProjectListener implements ClientDAOListener, ProjectDAOListener {

    /**
     * The ClientList that the model feeds.
     */
    private ClientList table;
    private ClientListModel model;

    public ClientProjectListener(ClientList table, ClientListModel model) {
        this.table = table;
        this.model = model;
    }

    @Override
    public void clientChanged(ClientDAOEvent evt) {
        Client client = evt.getClient();
        model.updateClient(client);
        // The list only selects and scrolls to the client when the model still shows it after the
        // update; a filter may hide it.
        if (model.contains(client))
            table.setSelectedValue(client, true);
    }

    @Override
    public void clientAdded(ClientDAOEvent evt) {
        Client client = evt.getClient();
        model.addClient(client);
        if (model.contains(client)) {
            table.setSelectedValue(client, true);
            table.repaint();
        }
    }

    @Override
    public void clientRemoved(ClientDAOEvent evt) {
        Client client = evt.getClient();
        model.removeClient(client);
        table.repaint();
    }

    @Override
    public void projectAdded(ProjectDAOEvent evt) {
        // Repaints only when the added project is unfinished, but always refreshes the owning
        // client's entry.
        if (!evt.getProject().isFinished())
            table.repaint();
        Client client = evt.getClient();
        model.updateClient(client);
    }

    @Override
    public void projectChanged(ProjectDAOEvent evt) {
        Project project = evt.getProject();
        table.repaint();
        model.updateClient(project.getClient());
    }

    /**
     * Refreshes both the client named by the event and the client the project now points to, so
     * that when the two differ, both entries update.
     */
    @Override
    public void projectMoved(ProjectDAOEvent evt) {
        table.repaint();
        model.updateClient(evt.getClient());
        model.updateClient(evt.getProject().getClient());
    }

    @Override
    public void projectRemoved(ProjectDAOEvent evt) {
        if (!evt.getProject().isFinished())
            table.repaint();
        Client client = evt.getClient();
        model.updateClient(client);
    }
}
