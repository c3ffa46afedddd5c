/*
 * Handles Delete for the tree. It reads the selected node from the tree that fired the event and
 * passes a project or client to the shared PROJECT_DELETE or CLIENT_DELETE action, if the
 * signed-in person may delete it.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.actions.ActionIds;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class DeleteNodeAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		// Triggered through the tree's action map, so the source is the tree; any other source is
		// ignored.
		Object obj = e.getSource();
		if (!(obj instanceof JTree))
			return;
		JTree tree = (JTree) obj;
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object uobj = node.getUserObject();
		if (uobj instanceof Project) {
			// A refused permission returns silently and shows nothing here.
			if (!Permissions.isAllowedToDelete(Repository.getInstance().getPerson(), (Project) uobj).isValid())
				return;
			BaseAction act = ActionManager.getInstance().getAction(ActionIds.PROJECT_DELETE);
			act.setParameters(new Object[] { uobj });
			act.actionPerformed(null);
		} else if (uobj instanceof Client) {
			if (!Permissions.isAllowedToDelete(Repository.getInstance().getPerson(), (Client) uobj).isValid())
				return;
			BaseAction act = ActionManager.getInstance().getAction(ActionIds.CLIENT_DELETE);
			act.setParameters(new Object[] { uobj });
			act.actionPerformed(null);
		}
	}
}
