/*
 * Handles a "new" command on the project tree by opening the shared new-project action for the
 * client of the selected node. A selected project gives its own client, and a selected client is
 * used as it is. Any other event source, an empty selection or another kind of node does nothing.
 * Both paths first require permission to create a Project.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.actions.ActionIds;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Project;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class NewItemAction extends AbstractAction {

    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        if (source instanceof JTree) {
            JTree tree = (JTree) source;
            TreePath selection = tree.getSelectionPath();
            if (selection == null) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection.getLastPathComponent();
            Object object = node.getUserObject();
            if (object instanceof Project) {
                if (!Permissions.isAllowedToCreate(Project.class)) {
                    return;
                }

                Project project = (Project) object;
                // The client reaches the shared PROJECT_NEW action only through setArguments,
                // since the action is invoked with a null event.
                BaseAction action = ActionManager.getInstance().getAction(ActionIds.PROJECT_NEW);
                action.setArguments(new Object[] {project.getClient()});
                action.actionPerformed(null);
            } else if (object instanceof Client) {
                if (!Permissions.isAllowedToCreate(Project.class)) {
                    return;
                }

                Client client = (Client) object;
                BaseAction action = ActionManager.getInstance().getAction(ActionIds.PROJECT_NEW);
                action.setArguments(new Object[] {client});
                action.actionPerformed(null);
            }
        }
    }
}
