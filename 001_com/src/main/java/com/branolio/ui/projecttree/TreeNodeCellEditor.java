/*
 * A DefaultTreeCellEditor that never starts editing from the click timer. Before editing starts,
 * it sets the shared renderer's icons to match the node's client or project state, using the same
 * precedence as the tree's renderer. It passes only the node's name to the default text editor.
 */
package com.branolio.ui.projecttree;

import com.branolio.data.Client;
import com.branolio.data.Project;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

class TreeNodeCellEditor extends DefaultTreeCellEditor {

	public TreeNodeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
	}

	/**
	 * Returning false turns off the click, pause, click timer that DefaultTreeCellEditor uses to
	 * begin editing.
	 */
	@Override
	protected boolean shouldStartEditingTimer(EventObject event) {
		return false;
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		if (value != null && value instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();
			if (userObject instanceof Client) {
				Client client = (Client) userObject;
				Icon icon = BusinessTree.personIcon;
				// Inactive clients get the faded icon, as in NodeRenderer.
				if (!client.isActive())
					icon = BusinessTree.inactivePersonIcon;
				// Open and closed icons always change; the leaf icon changes only when the client
				// has no projects.
				renderer.setOpenIcon(icon);
				renderer.setClosedIcon(icon);
				if (client.getProjects().isEmpty())
					renderer.setLeafIcon(icon);
				// Passing the name rather than the node makes the text field start with the
				// client's name.
				return super.getTreeCellEditorComponent(tree, client.getName(), isSelected, expanded, leaf, row);
			} else if (userObject instanceof Project) {
				Project project = (Project) userObject;
				// Same precedence as NodeRenderer: finished, then suspended, then cancelled,
				// otherwise the normal folder.
				if (project.isFinished()) {
					renderer.setLeafIcon(BusinessTree.finishedFolderIcon);
				} else if (project.isSuspended()) {
					renderer.setLeafIcon(BusinessTree.pausedFolderIcon);
				} else if (project.isCancelled()) {
					renderer.setLeafIcon(BusinessTree.cancelledFolderIcon);
				} else {
					renderer.setLeafIcon(BusinessTree.folderIcon);
				}
				return super.getTreeCellEditorComponent(tree, project.getName(), isSelected, expanded, leaf, row);
			}
		}
		// Other values go to the default editor unchanged, with the renderer's icons as they
		// currently stand.
		return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
	}
}
