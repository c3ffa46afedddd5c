/*
 * A key-bound action that deletes the selected tree node by passing its Project or Client user
 * object to the matching shared delete action from ActionManager.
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
import javax.swing.tree.TreePath;

class DeleteNodeAction extends AbstractAction {

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final Object source = evt.getSource();
        // Swing's key-binding dispatch passes the bound component as the event source, so the tree
        // is found without holding a reference to it.
        if(!(source instanceof JTree)) {
            return;
        }
        final TreePath selectionPath = ((JTree)source).getSelectionPath();
        if(selectionPath == null) {
            return;
        }
        final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
        final Object userObject = selectedNode.getUserObject();
        // Project and client nodes go to separate delete actions; a selected node holding anything
        // else is ignored.
        if(userObject instanceof Project) {
            BaseAction deleteProjectAction = ActionManager.getInstance().getAction(ActionKeys.PROJECT_DELETE);
            deleteProjectAction.setArguments(new Object[] {userObject});
            deleteProjectAction.actionPerformed(null);
        }
        else if(userObject instanceof Client) {
            BaseAction deleteClientAction = ActionManager.getInstance().getAction(ActionKeys.CLIENT_DELETE);
            deleteClientAction.setArguments(new Object[] {userObject});
            deleteClientAction.actionPerformed(null);
        }
    }

}
