/*
 * Applies client and project DAO events to the tree model, then selects the affected node and
 * keeps the detail view in step. The model's add and update methods return null when an item is
 * filtered out or its client is not shown. selectNode ignores null, so in those cases the
 * selection does not change.
 */
package com.branolio.ui.projecttree;

import com.branolio.data.Project;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;
import com.branolio.ui.project.ProjectContainerPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TreeSelectionUpdater implements ClientDAOListener, ProjectDAOListener {

    private ClientProjectTreeModel treeModel;
    private JTree tree;
    private ProjectContainerPanel detailView;

    public TreeSelectionUpdater(JTree tree, ProjectContainerPanel detailView, ClientProjectTreeModel treeModel) {
        this.tree = tree;
        this.detailView = detailView;
        this.treeModel = treeModel;
    }

    public void clientChanged(ClientDAOEvent event) {
        DefaultMutableTreeNode clientNode = treeModel.updateClient(event.getClient());
        selectNode(clientNode);
    }

    public void clientAdded(ClientDAOEvent event) {
        DefaultMutableTreeNode clientNode = treeModel.addClient(event.getClient());
        selectNode(clientNode);

        // A newly added client has no project to show yet, so the detail view is emptied.
        detailView.clearProject();
    }

    public void clientRemoved(ClientDAOEvent event) {
        treeModel.removeClient(event.getClient());
        detailView.clearProject();
    }

    public void projectAdded(ProjectDAOEvent event) {
        selectNode(treeModel.addProject(event.getProject()));
        // The detail view shows the new project even when the tree filtered it out and nothing was
        // selected.
        detailView.showProject(event.getProject());
    }

    public void projectRemoved(ProjectDAOEvent event) {
        Project project = event.getProject();
        treeModel.removeProject(project);


        // clear details if current project was deleted
        if (detailView.isCurrentProject(project)) {
            detailView.clearProject();
        }

    }

    public void projectChanged(ProjectDAOEvent event) {
        selectNode(treeModel.updateProject(event.getProject()));
    }

    /**
     * Both clients are rebuilt, and the project's current client already gets a node for it;
     * updateProject then replaces that node so a node can be returned for selection.
     */
    public void projectMoved(ProjectDAOEvent event) {
        treeModel.updateClient(event.getClient());
        treeModel.updateClient(event.getProject().getClient());
        selectNode(treeModel.updateProject(event.getProject()));
    }

    private void selectNode(DefaultMutableTreeNode node) {
        if (node != null) {
            tree.setSelectionPath(pathTo(node));
        }
    }

    /**
     * Walks up the parents, inserting each at the front, so a project node gives [root, client,
     * project]; a null node gives an empty path, though selectNode never passes null.
     */
    private TreePath pathTo(TreeNode node) {
        if (node != null) {
            List<TreeNode> path = new ArrayList<TreeNode>();

            TreeNode nodePtr = node;
            while (nodePtr != null) {
                path.add(0, nodePtr);
                nodePtr = nodePtr.getParent();
            }

            return new TreePath(path.toArray());
        } else {
            return new TreePath(new Object[] {});
        }
    }
}
