/*
 * Handles Enter for the tree. It opens the selected project, or lets an admin edit the selected
 * client, matching what a press and a double-click do in BusinessTree.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.actions.ActionIds;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class EditNodeAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (!(obj instanceof JTree))
			return;
		JTree tree = (JTree) obj;
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object uobj = node.getUserObject();
		Person signedInPerson = Repository.getInstance().getPerson();
		// Projects open for every user; a non-admin on a client row gets no effect.
		if (uobj instanceof Project) {
			BaseAction act = ActionManager.getInstance().getAction(ActionIds.PROJECT_OPEN);
			act.setParameters(new Object[] { uobj });
			act.actionPerformed(null);
		} else if (uobj instanceof Client && signedInPerson.isAdmin()) {
			BaseAction act = ActionManager.getInstance().getAction(ActionIds.CLIENT_EDIT);
			act.setParameters(new Object[] { uobj });
			act.actionPerformed(null);
		}
	}
}
