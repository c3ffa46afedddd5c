/*
 * Turns a JTree into a check-box tree: the constructor wraps the tree's renderer, listens for
 * mouse clicks and listens to a new CheckBoxSelectionModel built on the tree's model. Clicks in
 * the check box strip toggle a path in that model, and any selection change repaints the tree so
 * the boxes match. getAllSelectedPaths expands the selection to every selected path plus all its
 * descendants.
 */
package com.branolio.common.swing.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CheckTreeSelectionHandler extends MouseAdapter implements TreeSelectionListener {
  private CheckBoxSelectionModel selectionModel;
  private JTree tree = new JTree();
  /**
   * Width of a default check box, used as the clickable strip at the left of each node.
   */
  int checkBoxWidth = new JCheckBox().getPreferredSize().width;

  public CheckTreeSelectionHandler(JTree tree) {
    this.tree = tree;
    selectionModel = new CheckBoxSelectionModel(tree.getModel());
    tree.setCellRenderer(new CheckBoxCellRenderer(tree.getCellRenderer(), selectionModel));
    tree.addMouseListener(this);
    selectionModel.addTreeSelectionListener(this);
  }

  private void collectChildPaths(TreePath path, TreeModel model, List<TreePath> list) {
    Object parent = path.getLastPathComponent();
    int childCount = model.getChildCount(parent);
    for (int i = 0; i < childCount; i++) {
      list.add(path.pathByAddingChild(model.getChild(parent, i)));
    }
  }

  /**
   * Walks depth-first, using the stack to hold children; selecting A with children B and C yields
   * A, C, B. A path selected along with an ancestor is listed twice.
   */
  private List<TreePath> collectAllPaths(TreePath[] paths, TreeModel model) {
    List<TreePath> list = new ArrayList<TreePath>();
    Stack<TreePath> stack = new Stack<TreePath>();
    if (paths != null) {
      stack.addAll(Arrays.asList(paths));
    }
    while (!stack.isEmpty()) {
      TreePath path = stack.pop();
      collectChildPaths(path, model, stack);
      list.add(path);
    }
    return list;
  }

  public List<TreePath> getAllSelectedPaths() {
    return collectAllPaths(getSelectionModel().getSelectionPaths(), tree.getModel());
  }

  public void mouseClicked(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    TreePath path = tree.getPathForLocation(x, y);
    if (path == null)
      return;
    // Only clicks on the check box area toggle the selection
    if (x > tree.getPathBounds(path).x + checkBoxWidth)
      return;

    boolean selected = selectionModel.isPathSelected(path, true);
    // The listener is detached during the change so valueChanged does not repaint mid-update; the
    // finally block reattaches it and repaints once.
    selectionModel.removeTreeSelectionListener(this);
    try {
      if (selected) {
        selectionModel.removeSelectionPath(path);
      } else {
        selectionModel.addSelectionPath(path);
      }
    } finally {
      selectionModel.addTreeSelectionListener(this);
      tree.treeDidChange();
    }
  }

  public CheckBoxSelectionModel getSelectionModel() {
    return this.selectionModel;
  }

  public void valueChanged(TreeSelectionEvent arg0) {
    tree.treeDidChange();
  }
}
