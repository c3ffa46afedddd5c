package com.branolio.common.swing.tree2;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A <code>JTree</code> that allows expanding and collapsing subtrees.
 */
public class ExpandTree extends JTree {

    /**
     * Expands or collapses the subtree at the given path.
     *
     * @param path The path of the subtree to expand or collapse.
     * @param expanded If true, expands the subtree. If false, collapses it.
     */
    public void setSubtreeExpanded(TreePath path, boolean expanded) {
        // Children are handled before the node itself, so a collapse closes descendants first and
        // they stay collapsed when the parent is reopened. Expanding a leaf path has no effect in
        // JTree. Recursion depth equals the subtree depth.
        TreeNode node = (TreeNode) path.getLastPathComponent();

        if (node.getChildCount() >= 0) {
            for (
                Enumeration enumeration = node.children(); enumeration.hasMoreElements();) {
                TreeNode child = (TreeNode) enumeration.nextElement();
                TreePath childPath = path.pathByAddingChild(child);

                setSubtreeExpanded(childPath, expanded);
            }
        }

        if (expanded) {
            expandPath(path);
        } else {
            collapsePath(path);
        }
    }
}
