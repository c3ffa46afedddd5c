/*
 * Keeps the project tree in step with data changes. Client and project DAO events are applied to
 * the tree model node by node, the affected node is selected, and the detail panel is refreshed or
 * switched when the change concerns it. Changes and moves are handled as a removal followed by an
 * add, so the node lands in its sorted place under its current client.
 */
package com.branolio.ui.projecttree;

import com.branolio.data.Project;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;
import com.branolio.ui.project.ProjectDetailPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TreeSyncListener implements ClientDAOListener, ProjectDAOListener {

    private JTree tree;
    private ProjectDetailPanel taskPanel;
    private ProjectTreeModel treeModel;

    public TreeSyncListener(JTree tree, ProjectDetailPanel taskPanel, ProjectTreeModel treeModel) {
        this.tree = tree;
        this.taskPanel = taskPanel;
        this.treeModel = treeModel;
    }

    @Override
    public void clientChanged(ClientDAOEvent event) {
        DefaultMutableTreeNode node = treeModel.updateClient(event.getClient());
        // Model methods return null when the entity is filtered out, and selectNode then skips
        // selection.
        selectNode(node);
    }

    @Override
    public void clientAdded(ClientDAOEvent event) {
        DefaultMutableTreeNode node = treeModel.addClient(event.getClient());
        selectNode(node);
        taskPanel.refresh();
    }

    @Override
    public void clientRemoved(ClientDAOEvent event) {
        treeModel.removeClient(event.getClient());
        taskPanel.refresh();
    }

    @Override
    public void projectAdded(ProjectDAOEvent event) {
        DefaultMutableTreeNode node = treeModel.addProject(event.getProject());
        selectNode(node);
        // The detail panel shows a new project even when the filter kept it out of the tree.
        taskPanel.setProject(event.getProject());
    }

    @Override
    public void projectRemoved(ProjectDAOEvent event) {
        Project project = event.getProject();
        treeModel.removeProject(project);
        // The detail panel is refreshed only when it was showing the removed project.
        if (taskPanel.isCurrentProject(project)) {
            taskPanel.refresh();
        }
    }

    @Override
    public void projectChanged(ProjectDAOEvent event) {
        DefaultMutableTreeNode node = treeModel.updateProject(event.getProject());
        selectNode(node);
    }

    @Override
    public void projectMoved(ProjectDAOEvent event) {
        DefaultMutableTreeNode node = treeModel.updateProject(event.getProject());
        selectNode(node);
    }

    private void selectNode(DefaultMutableTreeNode node) {
        if (node != null) {
            tree.setSelectionPath(toTreePath(node));
        }
    }

    private TreePath toTreePath(TreeNode node) {
        if (node == null) return new TreePath(new Object[]{ });
        List parents = new ArrayList();
        TreeNode currentNode = node;
        // Walks up from the node and inserts each parent at the front, so a project node yields
        // the path root, client, project.
        while (currentNode != null) {
            parents.add(0, currentNode);
            currentNode = currentNode.getParent();
        }
        return new TreePath(parents.toArray());

    }
}
