/*
 * Shows the business's clients and their projects as a checkbox tree under a root node labelled
 * "projects", and reports which projects are checked. setBusiness must come before populate.
 * populate rebuilds the whole model from the business using a client filter and a project filter,
 * sorts both levels by name, drops clients left without a matching project, and expands every
 * node. Checked state is kept by CheckTreeSelectionHandler, and getSelectedProjects keeps only the
 * project nodes among its paths. The inner renderer picks icons from client activity and project
 * finished state.
 */
package com.branolio.ui.project;

import com.branolio.common.filter.Filter;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.tree.CheckTreeSelectionHandler;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.util.sort.ClientNameComparator;
import com.branolio.util.sort.ProjectNameComparator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Multiple selection tree for projects.
 * <p/>
 */

class ProjectTree extends JTree {

    /**
     * Icons are loaded once for the class through the system class loader. The inactive-client and
     * finished-project variants are derived from the base images with rotateImage.
     */
    static final ImageIcon clientIcon = IconCache
            .getInstance()
            .loadIcon(
                    ClassLoader.getSystemClassLoader()
                            .getResource("com/branolio/ui/images/client-16.png"));

    static final ImageIcon inactiveClientIcon = new ImageIcon(
            IconCache.rotateImage(clientIcon.getImage(), true));

    static final ImageIcon projectIcon = IconCache
            .getInstance()
            .loadIcon(
                    ClassLoader.getSystemClassLoader()
                            .getResource("com/branolio/ui/images/project-16.png"));

    static final ImageIcon finishedProjectIcon = new ImageIcon(
            IconCache.rotateImage(projectIcon.getImage(), false));

    static final ImageIcon invoicedProjectIcon = IconCache
            .getInstance()
            .loadIcon(
                    ClassLoader.getSystemClassLoader()
                            .getResource(
                                    "com/branolio/ui/images/project-invoiced-16.png"));

    /**
     * The root holds a String, so neither branch below applies to it and it keeps the text set by
     * the superclass.
     */
    class CellRenderer extends DefaultTreeCellRenderer {

        public CellRenderer() {
            // Unselected rows are painted with the tree's own background, so they blend into it.
            setBackgroundNonSelectionColor(ProjectTree.this.getBackground());
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            // The superclass call sets the selection colours and the default text and icon, which
            // the branches below then override for clients and projects.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object o = node.getUserObject();
                if (o != null) {
                    if (o instanceof Client) {
                        Client client = (Client) o;
                        setText(client.getName());

                        if (client.isActive()) {
                            setIcon(clientIcon);
                        } else {
                            setIcon(inactiveClientIcon);
                        }

                    } else if (o instanceof Project) {
                        Project project = (Project) o;
                        if (project.isFinished()) {
                            setIcon(finishedProjectIcon);
                        } else {
                            setIcon(projectIcon);
                        }
                        setText(project.getName());
                    }
                }
            }
            return this;
        }
    }

    private CheckTreeSelectionHandler selector;

    private Business business;

    public ProjectTree() {
        setRootVisible(true);
        setShowsRootHandles(true);
        this.putClientProperty("JTree.lineStyle", "None");
        setVisibleRowCount(20);
        setCellRenderer(new CellRenderer());
        selector = new CheckTreeSelectionHandler(this);
    }

    public CheckTreeSelectionHandler getSelector() {
        return selector;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // When the tree is disabled, mouse events are dropped entirely, so clicks cannot change
        // checked state or expansion.
        if (isEnabled()) {
            super.processMouseEvent(e);
        }
    }

    public List<Project> getSelectedProjects() {
        List<Project> projects = new ArrayList<Project>();
        // Paths ending on a client node or on the root carry no Project and add nothing to the
        // result.
        List<TreePath> paths = selector.getAllSelectedPaths();

        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                    .getLastPathComponent();
            Object item = node.getUserObject();

            if (item instanceof Project) {
                projects.add((Project) item);
            }
        }

        return projects;
    }

    public void setBusiness(Business business) {
        this.business = business;
        // Both filters are Filter.ANY, so the first build shows every client that has at least one
        // project.
        populate(Filter.ANY, Filter.ANY);
    }

    public void populate(Filter clientsFilter, Filter archivedProjectsFilter) {
        DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode(
                I18nSupport.getString("projects"));

        // Requires business to have been set through setBusiness; the sorts below reorder the
        // returned lists in place.
        List<Client> clients = business.getClientsAsList();
        Collections.sort(clients, new ClientNameComparator());

        for (Client client : clients) {

            if (clientsFilter.matches(client)) {

                DefaultMutableTreeNode clientTreeNode = new DefaultMutableTreeNode(client);

                List<Project> projects = client.getProjectsAsList();
                Collections.sort(projects, new ProjectNameComparator());

                for (Project project : projects) {
                    if (archivedProjectsFilter.matches(project)) {
                        DefaultMutableTreeNode projectTreeNode = new DefaultMutableTreeNode(project);
                        clientTreeNode.add(projectTreeNode);
                    }
                }

                // A client whose projects are all rejected by archivedProjectsFilter, or that has
                // no projects, is left out of the tree.
                if (clientTreeNode.getChildCount() != 0) {
                    rootTreeNode.add(clientTreeNode);
                }

            }
        }
        DefaultTreeModel model = new DefaultTreeModel(rootTreeNode);
        // The new model replaces the old one, discarding the previous expansion, which is why
        // every node is expanded again below.
        setModel(model);

        setExpandedRecursive(new TreePath((TreeNode) getModel().getRoot()), true);

    }

    /**
     * Expand/Collapse all nodes of the tree from a given path.
     *
     * @param path     path to start expando-collapso-ing all the nodes
     * @param expanded true: to expand, false: to collapse
     */
    private void setExpandedRecursive(TreePath path, boolean expanded) {
        // Depth-first: all children are handled before their own path. Here the depth is root,
        // client, project, and expandPath has no effect on the leaf project nodes.
        TreeNode node = (TreeNode) path.getLastPathComponent();

        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath childPath = path.pathByAddingChild(n);
                setExpandedRecursive(childPath, expanded);
            }
        }

        if (expanded) {
            expandPath(path);
        } else {
            collapsePath(path);
        }
    }
}
