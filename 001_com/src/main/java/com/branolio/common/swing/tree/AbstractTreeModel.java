/*
 * Adapts a tree of DefaultMutableTreeNode objects under the shared root field to Swing's
 * TreeModel, answering each query by casting the node to TreeNode. Subclasses build and change the
 * tree, then call a fire helper, which builds a TreeModelEvent from the node's path and hands it
 * to each registered listener.
 */
package com.branolio.common.swing.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree model over DefaultMutableTreeNode nodes held under a root that subclasses build and
 * change themselves, firing the matching events through the helpers here.
 */
public abstract class AbstractTreeModel implements TreeModel {

    /**
     * Subclasses assign this; getRoot returns it as is, so it can be null until they do.
     */
    protected DefaultMutableTreeNode root;

    private EventListenerList listeners = new EventListenerList();

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public boolean isLeaf(Object node) {
        return ((TreeNode) node).isLeaf();
    }

    public int getIndexOfChild(Object parent, Object child) {
        // TreeModel asks for -1 when either argument is null; otherwise getIndex also gives -1
        // when child is not under parent.
        if (parent == null || child == null) {
            return -1;
        }
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    /**
     * Nodes show their user objects, which are not edited through the model.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        // newValue is dropped; listeners only learn that the node at the end of path changed, so
        // they redraw it.
        fireNodeChanged((DefaultMutableTreeNode) path.getLastPathComponent());
    }

    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(TreeModelListener.class, listener);
    }

    protected void fireStructureChanged(DefaultMutableTreeNode node) {
        // The event holds the node's full path from the root, so listeners reload everything below
        // that node.
        TreeModelEvent event = new TreeModelEvent(this, node.getPath());
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }

    /**
     * The node must already be inserted under its parent.
     */
    protected void fireNodeInserted(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // The index is read from the parent's current children, so a node appended as the third
        // child reports index 2.
        TreeModelEvent event = new TreeModelEvent(this, parent.getPath(), new int[] {parent.getIndex(node)}, new Object[] {node});
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeNodesInserted(event);
        }
    }

    protected void fireNodeChanged(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // The root has no parent, so its change is reported by its own path with no child indices.
        TreeModelEvent event = parent == null ? new TreeModelEvent(this, node.getPath())
                : new TreeModelEvent(this, parent.getPath(), new int[] {parent.getIndex(node)}, new Object[] {node});
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeNodesChanged(event);
        }
    }

    /**
     * The event must carry the parent path and the former indices of the removed nodes.
     */
    protected void fireNodesRemoved(TreeModelEvent event) {
        // Indices can no longer be read from the tree once the nodes are gone, so the caller
        // records them before removing the nodes.
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeNodesRemoved(event);
        }
    }
}
