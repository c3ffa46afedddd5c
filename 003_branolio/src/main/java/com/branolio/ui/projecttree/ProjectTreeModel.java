/*
 * Builds and maintains the client and project tree for one business. The root holds the business,
 * its children are the clients that pass the client filter, sorted by name, and each client's
 * children are its projects that pass the project filter, also sorted by name. Setting the
 * business or either filter rebuilds everything and fires a structure change. The add, remove and
 * update methods patch single nodes and fire finer events. Two maps from entity to node let them
 * find a node without searching and also record what is currently shown.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.filter.Filter;
import com.branolio.common.swing.tree.AbstractTreeModel;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.util.sort.ClientNameComparator;
import com.branolio.util.sort.ProjectNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;

class ProjectTreeModel extends AbstractTreeModel {

    /**
     * These maps are kept in step with the tree by every method here that adds or removes nodes,
     * so a key is present exactly when that entity has a node.
     */
    private Map<Client, DefaultMutableTreeNode> clientNodes = new HashMap<Client, DefaultMutableTreeNode>();
    private Map<Project, DefaultMutableTreeNode> projectNodes = new HashMap<Project, DefaultMutableTreeNode>();
    private Filter projectFilter = Filter.ANY;
    private Filter clientFilter = Filter.ANY;
    private Business business;

    public ProjectTreeModel(Business business) {
        setBusiness(business);
    }

    public void setBusiness(Business business) {
        this.business = business;
        rebuild();
    }

    public void setClientFilter(Filter clientFilter) {
        this.clientFilter = clientFilter;
        rebuild();
    }

    public void setProjectFilter(Filter projectFilter) {
        this.projectFilter = projectFilter;
        rebuild();
    }

    /**
     * Discards the old maps and creates a new root, so nodes handed out earlier no longer belong
     * to the tree.
     */
    private void rebuild() {
        this.clientNodes.clear();
        this.projectNodes.clear();
        root = new DefaultMutableTreeNode(business);

        List<Client> clients = business.getClientsAsList();
        Collections.sort(clients, new ClientNameComparator());
        for (Client client : clients) {
            if (clientFilter.matches(client)) {
                DefaultMutableTreeNode clientNode = new DefaultMutableTreeNode(client);
                root.add(clientNode);
                clientNodes.put(client, clientNode);
                List<Project> projects = client.getProjectsAsList();
                Collections.sort(projects, new ProjectNameComparator());
                for (Project project : projects) {
                    if (projectFilter.matches(project)) {
                        DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
                        clientNode.add(projectNode);
                        projectNodes.put(project, projectNode);
                    }
                }
            }
        }

        fireStructureChanged(root);
    }

    public DefaultMutableTreeNode addClient(Client client) {
        // Returns null and changes nothing when the client already has a node or fails the client
        // filter; callers treat null as nothing to select.
        if (!this.clientNodes.containsKey(client) && clientFilter.matches(client)) {
            DefaultMutableTreeNode clientNode = new DefaultMutableTreeNode(client);
            root.insert(clientNode, clientIndex(client));
            this.clientNodes.put(client, clientNode);

            List<Project> projects = client.getProjectsAsList();
            Collections.sort(projects, new ProjectNameComparator());
            for (Project project : projects) {
                if (projectFilter.matches(project)) {
                    DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
                    clientNode.add(projectNode);
                    this.projectNodes.put(project, projectNode);
                }
            }

            fireNodeInserted(clientNode);
            return clientNode;
        }

        return null;
    }

    /**
     * Finds the sorted position by sorting the shown clients plus the new one by name. For shown
     * clients Acme and Zeta, adding Beta gives Acme, Beta, Zeta and index 1. This matches the
     * root's child order because the map holds only the shown clients and the root's children stay
     * sorted.
     */
    private int clientIndex(Client client) {
        Set<Client> clients = new HashSet<Client>(this.clientNodes.keySet());
        clients.add(client);
        List<Client> clientsList = new ArrayList<Client>(clients);
        Collections.sort(clientsList, new ClientNameComparator());
        return clientsList.indexOf(client);
    }

    public void removeClient(Client client) {
        if (this.clientNodes.containsKey(client)) {
            DefaultMutableTreeNode clientNode = this.clientNodes.get(client);
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) clientNode.getParent();
            int clientIndex = parent.getIndex(clientNode);
            // The event is built before removal, while the node's index and parent path can still
            // be read.
            TreeModelEvent event = new TreeModelEvent(this, parent.getPath(), new int[]{clientIndex},
                    new Object[]{clientNode});
            parent.remove(clientIndex);
            this.clientNodes.remove(client);
            // The detached client node still holds its project children, so their entries can be
            // dropped from projectNodes afterwards.
            for (int i = 0; i < clientNode.getChildCount(); i++) {
                this.projectNodes.remove(((DefaultMutableTreeNode) clientNode.getChildAt(i)).getUserObject());
            }
            fireNodesRemoved(event);
        }
    }

    /**
     * Removing and re-adding re-sorts a renamed client, rebuilds its project nodes and re-applies
     * the filter. A client that no longer matches stays removed, and null is returned.
     */
    public DefaultMutableTreeNode updateClient(Client client) {
        removeClient(client);
        return addClient(client);
    }

    public DefaultMutableTreeNode addProject(Project project) {
        Client client = project.getClient();
        // A project is only added under a client that already has a node. For a hidden client, a
        // project that is already shown or a project that fails the filter, nothing changes and
        // null is returned.
        if (this.clientNodes.containsKey(client) && !this.projectNodes.containsKey(project) && projectFilter.matches(project)) {
            DefaultMutableTreeNode clientNode = this.clientNodes.get(client);
            DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
            clientNode.insert(projectNode, projectIndex(project));
            this.projectNodes.put(project, projectNode);
            fireNodeInserted(projectNode);
            return projectNode;
        }
        return null;
    }

    /**
     * Sorts the client's current child projects together with the new one by name and returns the
     * new one's position; for children Alpha and Gamma, adding Beta gives index 1.
     */
    private int projectIndex(Project project) {
        Client client = project.getClient();
        DefaultMutableTreeNode clientNode = this.clientNodes.get(client);
        Set<Project> projects = new HashSet<Project>();
        projects.add(project);
        for (int i = 0; i < clientNode.getChildCount(); i++) {
            projects.add((Project) ((DefaultMutableTreeNode) clientNode.getChildAt(i)).getUserObject());
        }
        List<Project> projectsList = new ArrayList<Project>(projects);
        Collections.sort(projectsList, new ProjectNameComparator());
        return projectsList.indexOf(project);
    }

    public void removeProject(Project project) {
        if (this.projectNodes.containsKey(project)) {
            DefaultMutableTreeNode projectNode = this.projectNodes.get(project);
            DefaultMutableTreeNode clientNode = (DefaultMutableTreeNode) projectNode.getParent();
            // The index is read before removal because the removed event must report where the
            // node was.
            int index = clientNode.getIndex(projectNode);
            clientNode.remove(index);
            this.projectNodes.remove(project);
            fireNodesRemoved(new TreeModelEvent(this, clientNode.getPath(), new int[]{index},
                    new Object[]{projectNode}));
        }

    }

    public DefaultMutableTreeNode updateProject(Project project) {
        removeProject(project);
        return addProject(project);
    }
}
