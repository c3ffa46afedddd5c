package com.branolio.common.swing.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The check marks of a checkbox tree. A checked node stands for itself and all its descendants, so
 * only the topmost checked paths are held: checking a node drops its checked descendants, and a
 * parent whose children are all checked is checked in their place. Unchecking a node under a
 * checked ancestor checks the ancestor's other descendants instead.
 */
public class CheckBoxSelectionModel extends DefaultTreeSelectionModel {

  private TreeModel model;

  public CheckBoxSelectionModel(TreeModel model) {
    this.model = model;
    setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
  }

  /**
   * With dig, a path also counts as checked when one of its ancestors is.
   */
  public boolean isPathSelected(TreePath path, boolean dig) {
    if (!dig) {
      return super.isPathSelected(path);
    }
    for (TreePath p = path; p != null; p = p.getParentPath()) {
      if (super.isPathSelected(p)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the path is not checked but some of its descendants are.
   */
  public boolean isPartiallySelected(TreePath path) {
    if (isPathSelected(path, true)) {
      return false;
    }
    TreePath[] selectionPaths = getSelectionPaths();
    if (selectionPaths != null) {
      for (TreePath selected : selectionPaths) {
        if (path.isDescendant(selected)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void setSelectionPaths(TreePath[] paths) {
    clearSelection();
    if (paths != null) {
      addSelectionPaths(paths);
    }
  }

  @Override
  public void addSelectionPaths(TreePath[] paths) {
    for (TreePath path : paths) {
      if (isPathSelected(path, true)) {
        continue;
      }
      // drop the checked descendants, the new path covers them
      TreePath[] selectionPaths = getSelectionPaths();
      if (selectionPaths != null) {
        List<TreePath> covered = new ArrayList<TreePath>();
        for (TreePath selected : selectionPaths) {
          if (path.isDescendant(selected)) {
            covered.add(selected);
          }
        }
        super.removeSelectionPaths(covered.toArray(new TreePath[covered.size()]));
      }
      // check the parent instead while all its children are checked
      TreePath current = path;
      while (current.getParentPath() != null && allSiblingsSelected(current)) {
        TreePath parent = current.getParentPath();
        Object node = parent.getLastPathComponent();
        for (int i = 0; i < childCount(node); i++) {
          super.removeSelectionPaths(new TreePath[] {parent.pathByAddingChild(child(node, i))});
        }
        current = parent;
      }
      super.addSelectionPaths(new TreePath[] {current});
    }
  }

  /*
   * Children are read from the nodes when they are TreeNodes, as the tree may get a new model
   * after this one was made.
   */
  private int childCount(Object node) {
    return node instanceof TreeNode ? ((TreeNode) node).getChildCount() : model.getChildCount(node);
  }

  private Object child(Object node, int index) {
    return node instanceof TreeNode ? ((TreeNode) node).getChildAt(index) : model.getChild(node, index);
  }

  private boolean allSiblingsSelected(TreePath path) {
    TreePath parent = path.getParentPath();
    Object node = parent.getLastPathComponent();
    for (int i = 0; i < childCount(node); i++) {
      Object child = child(node, i);
      if (child != path.getLastPathComponent() && !super.isPathSelected(parent.pathByAddingChild(child))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void removeSelectionPaths(TreePath[] paths) {
    for (TreePath path : paths) {
      if (path.getPathCount() == 1 || super.isPathSelected(path)) {
        super.removeSelectionPaths(new TreePath[] {path});
      } else {
        uncheckUnderAncestor(path);
      }
    }
  }

  /**
   * Unchecks a path that is checked through an ancestor: the ancestor is unchecked and every
   * node beside the path, on the way down to it, is checked.
   */
  private void uncheckUnderAncestor(TreePath path) {
    List<TreePath> ancestors = new ArrayList<TreePath>();
    TreePath checked = path.getParentPath();
    while (checked != null && !super.isPathSelected(checked)) {
      ancestors.add(checked);
      checked = checked.getParentPath();
    }
    if (checked == null) {
      return;
    }
    ancestors.add(0, path);
    super.removeSelectionPaths(new TreePath[] {checked});
    TreePath parent = checked;
    for (int level = ancestors.size() - 1; level >= 0; level--) {
      TreePath onTheWay = ancestors.get(level);
      Object node = parent.getLastPathComponent();
      for (int i = 0; i < childCount(node); i++) {
        Object child = child(node, i);
        if (child != onTheWay.getLastPathComponent()) {
          super.addSelectionPaths(new TreePath[] {parent.pathByAddingChild(child)});
        }
      }
      parent = onTheWay;
    }
  }
}
