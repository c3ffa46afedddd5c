/*
 * Handles an action fired from a project tree by reading the user object of the selected node and
 * handing it to the shared action registered under PROJECT_NEW. A Project node passes its client
 * and a Client node passes itself, so either way the action receives one client argument; other
 * event sources and node types do nothing.
 */
package com.branolio.ui.projecttree;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Client;
import com.branolio.data.Project;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

class EditNodeAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!(e.getSource() instanceof JTree)) {
            return;
        }

        JTree tree = (JTree) e.getSource();
        // Expects a node to be selected; the last path component is the node the user acted on.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        Object userObject = node.getUserObject();

        if (userObject instanceof Project) {
            Project project = (Project) userObject;
            final BaseAction action = ActionManager.getInstance().getAction(ActionKeys.PROJECT_NEW);
            action.setArguments(new Object[]{project.getClient()});
            action.actionPerformed(null);

        } else if (userObject instanceof Client) {

            Client client = (Client) userObject;
            final BaseAction action = ActionManager.getInstance().getAction(ActionKeys.PROJECT_NEW);
            action.setArguments(new Object[]{client});
            action.actionPerformed(null);
        }

    }
}
