/*
 * Edits tree cells for clients and projects by reusing Swing's default tree cell editor. It first
 * picks the icons on the shared renderer from the node's state, then hands the editor the entity's
 * name instead of the node, so the text field shows that name. Nodes that are not
 * DefaultMutableTreeNode, or that hold other objects, get the default behaviour.
 */
package com.branolio.ui.projecttree;

import com.branolio.data.Client;
import com.branolio.data.Project;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

class ProjectTreeCellEditor extends DefaultTreeCellEditor {

    public ProjectTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
    }

    @Override
    protected boolean shouldStartEditingTimer(EventObject event) {
        // Returning false turns off the click-and-pause timer, so editing never starts from a slow
        // second click.
        return false;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {

        if (value == null || !(value instanceof DefaultMutableTreeNode)) {
            return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object userObject = node.getUserObject();

        if (userObject instanceof Client) {
            Client client = (Client) userObject;

            // Configure the sub-machinery:
            ImageIcon icon = BusinessTree.CLIENT_ICON;
            if (!client.isActive()) {
                icon = BusinessTree.CLIENT_INACTIVE_ICON;
            }
            renderer.setOpenIcon(icon);
            renderer.setClosedIcon(icon);
            // The leaf icon is only replaced when the client has no projects, the case in which
            // its node has no children.
            if (client.getProjects().isEmpty()) {
                renderer.setLeafIcon(icon);
            }

            return super.getTreeCellEditorComponent(tree, client.getName(), isSelected, expanded, leaf, row);
        } else if (userObject instanceof Project) {
            // Configure the sub-machinery:
            Project project = (Project) userObject;
            if (project.isFinished()) {
                renderer.setLeafIcon(BusinessTree.PROJECT_FINISHED_ICON);
            } else if (project.isInvoiced() && ((BusinessTree) tree).isInvoicedHighlight()) {
                renderer.setLeafIcon(BusinessTree.PROJECT_INVOICED_ICON);
            } else {
                renderer.setLeafIcon(BusinessTree.PROJECT_ICON);
            }
            return super.getTreeCellEditorComponent(tree, project.getName(), isSelected, expanded, leaf, row);
        }

        return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
    }

}
