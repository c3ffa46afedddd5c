/*
 * Opens whatever the selected node of a project tree holds: a Project goes to the shared
 * PROJECT_OPEN action and a Client to CLIENT_EDIT, each set as the single argument just before the
 * action runs with a null event.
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

class OpenNodeAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from anything other than a JTree are ignored, since the node is read from the
        // source's selection.
        if (!(e.getSource() instanceof JTree)) {
            return;
        }

        JTree tree = (JTree) e.getSource();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        Object userObject = node.getUserObject();

        if (userObject instanceof Project) {
            final BaseAction action = ActionManager.getInstance().getAction(ActionKeys.PROJECT_OPEN);
            action.setArguments(new Object[]{userObject});
            action.actionPerformed(null);

        } else if (userObject instanceof Client) {

            final BaseAction action = ActionManager.getInstance().getAction(ActionKeys.CLIENT_EDIT);
            action.setArguments(new Object[]{userObject});
            action.actionPerformed(null);

        }

    }
}
