/*
 * Keeps a Swing tree model of a business, its clients and their projects in step with data
 * changes, with clients and projects filtered and sorted by name. rebuild creates the whole tree
 * from the business under the three current filters and fires one structure change. The add,
 * remove and update methods patch single nodes and fire insert or remove events instead. The two
 * node maps must hold exactly the nodes under the root, because duplicate checks, lookups and
 * client insert positions all read them. Each update is a remove followed by an add, so an item
 * that no longer passes a filter drops out of the tree.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.filter.Filter2;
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

class ClientProjectTreeModel extends AbstractTreeModel {

    private Business business;

    /**
     * Maps each shown client to its node; clientIndex also uses its key set as the list of clients
     * currently under the root.
     */
    private Map<Client, DefaultMutableTreeNode> clientNodes;
    private Map<Project, DefaultMutableTreeNode> projectNodes;

    /**
     * A client is shown only if it passes the client status filter; a project is shown only if it
     * passes both project filters and its client is shown.
     */
    private Filter2 projectStatusFilter;
    private Filter2 clientStatusFilter;
    private Filter2 projectBillingFilter;

    public ClientProjectTreeModel(Business business) {
        super();

        clientNodes = new HashMap<Client, DefaultMutableTreeNode>();
        projectNodes = new HashMap<Project, DefaultMutableTreeNode>();

        // All filters start as ANY and are set before setBusiness, because rebuild reads them
        // straight away.
        projectStatusFilter = Filter2.ANY;
        projectBillingFilter = Filter2.ANY;
        clientStatusFilter = Filter2.ANY;

        setBusiness(business);
    }

    public void setBusiness(Business business) {
        this.business = business;
        rebuild();
    }

    public void setClientStatusFilter(Filter2 filter) {
        this.clientStatusFilter = filter;
        rebuild();
    }

    public void setProjectBillingFilter(Filter2 filter) {
        this.projectBillingFilter = filter;
        rebuild();
    }

    public void setProjectStatusFilter(Filter2 filter) {
        this.projectStatusFilter = filter;
        rebuild();
    }

    private void rebuild() {

        clientNodes.clear();
        projectNodes.clear();

        // A new root replaces the old tree, which is why both maps are cleared first; business
        // must not be null here, as it is dereferenced on the next line.
        root = new DefaultMutableTreeNode(business);

        List<Client> clients = business.getClientsAsList();
        Collections.sort(clients, new ClientNameComparator());

        for (Client client : clients) {
            if (clientStatusFilter.matches(client)) {
                final DefaultMutableTreeNode clientNode = new DefaultMutableTreeNode(client);
                root.add(clientNode);
                clientNodes.put(client, clientNode);

                List<Project> projects = client.getProjectsAsList();
                Collections.sort(projects, new ProjectNameComparator());

                for (Project project : projects) {
                    if (projectStatusFilter.matches(project) && projectBillingFilter.matches(project)) {

                        final DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
                        clientNode.add(projectNode);
                        projectNodes.put(project, projectNode);
                    }
                }
            }
        }

        // A single structure-changed event from the root makes listeners reload the whole tree
        // rather than receive per-node events.
        fireStructureChanged(root);
    }

    /**
     * Returns the new client node, or null when the client is already shown or fails the client
     * filter; its projects are filtered and sorted as in rebuild, and one insert event is fired
     * for the client node.
     */
    public DefaultMutableTreeNode addClient(Client client) {
        if (!clientNodes.containsKey(client) && clientStatusFilter.matches(client)) {
            final DefaultMutableTreeNode clientNode = new DefaultMutableTreeNode(client);
            root.insert(clientNode, clientIndex(client));
            clientNodes.put(client, clientNode);

            List<Project> projects = client.getProjectsAsList();
            Collections.sort(projects, new ProjectNameComparator());

            for (Project project : projects) {
                if (projectStatusFilter.matches(project) && projectBillingFilter.matches(project)) {
                    final DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
                    clientNode.add(projectNode);
                    projectNodes.put(project, projectNode);
                }
            }

            fireNodeInserted(clientNode);
            return clientNode;
        } else {
            return null;
        }
    }

    /**
     * Finds the client's sorted position among the shown clients. Example: with Acme and Zeta
     * shown, adding Beta gives [Acme, Beta, Zeta] and index 1. The set keeps a single copy if the
     * client is already a key.
     */
    private int clientIndex(Client client) {
        Set<Client> clients = new HashSet<Client>(clientNodes.keySet());
        clients.add(client);

        List<Client> clientList = new ArrayList<Client>(clients);
        Collections.sort(clientList, new ClientNameComparator());

        return clientList.indexOf(client);
    }

    /**
     * The removal event is built before detaching, so the index and parent path still describe
     * where the node was; the detached node keeps its children, so their projects can still be
     * dropped from the map afterwards.
     */
    public void removeClient(Client client) {
        if (clientNodes.containsKey(client)) {
            final DefaultMutableTreeNode clientNode = clientNodes.get(client);
            final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) clientNode.getParent();
            final int index = parent.getIndex(clientNode);
            TreeModelEvent event = new TreeModelEvent(this, parent.getPath(), new int[] {index}, new Object[] {clientNode});

            parent.remove(index);
            clientNodes.remove(client);
            for (int child = 0; child < clientNode.getChildCount(); child++) {
                projectNodes.remove(((DefaultMutableTreeNode) clientNode.getChildAt(child)).getUserObject());
            }

            fireNodesRemoved(event);
        }
    }

    /**
     * Removing and re-adding re-sorts the client and rebuilds its project children from current
     * data; returns null when the client now fails the filter.
     */
    public DefaultMutableTreeNode updateClient(Client client) {
        removeClient(client);
        return addClient(client);
    }

    /**
     * Adds the project only under a client node that is already shown, and only if it is not yet
     * present and passes both filters; returns null otherwise.
     */
    public DefaultMutableTreeNode addProject(Project project) {
        Client client = project.getClient();

        if (clientNodes.containsKey(client) && !projectNodes.containsKey(project) && projectStatusFilter.matches(project)
            && projectBillingFilter.matches(project)) {
            final DefaultMutableTreeNode clientNode = clientNodes.get(client);
            final DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
            clientNode.insert(projectNode, projectIndex(project));
            projectNodes.put(project, projectNode);
            fireNodeInserted(projectNode);
            return projectNode;
        } else {
            return null;
        }
    }

    /**
     * Unlike clientIndex, this reads the client node's children rather than a map; the client node
     * must exist, which addProject checks before calling.
     */
    private int projectIndex(Project project) {
        Client client = project.getClient();

        DefaultMutableTreeNode clientNode = clientNodes.get(client);

        Set<Project> projects = new HashSet<Project>();
        projects.add(project);

        for (int index = 0; index < clientNode.getChildCount(); index++) {
            projects.add((Project) ((DefaultMutableTreeNode) clientNode.getChildAt(index)).getUserObject());
        }

        List<Project> projectList = new ArrayList<Project>(projects);
        Collections.sort(projectList, new ProjectNameComparator());

        return projectList.indexOf(project);
    }

    /**
     * The index is taken before removal and the event is built after it; the parent stays
     * attached, so its path is still valid.
     */
    public void removeProject(Project project) {
        if (projectNodes.containsKey(project)) {
            final DefaultMutableTreeNode projectNode = projectNodes.get(project);
            final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) projectNode.getParent();
            final int index = parent.getIndex(projectNode);
            parent.remove(index);
            projectNodes.remove(project);
            TreeModelEvent event =
                    new TreeModelEvent(this, parent.getPath(), new int[] {index}, new Object[] {projectNode});

            fireNodesRemoved(event);
        }
    }

    /**
     * Returns null when the project now fails a filter or its client is not shown.
     */
    public DefaultMutableTreeNode updateProject(Project project) {
        removeProject(project);
        return addProject(project);
    }
}
