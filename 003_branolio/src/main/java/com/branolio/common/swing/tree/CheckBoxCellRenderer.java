/*
 * Wraps a tree's existing cell renderer in a panel with a tri-state check box on its left. The
 * box's state comes from the shared CheckBoxSelectionModel for the row being painted.
 */
package com.branolio.common.swing.tree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CheckBoxCellRenderer extends JPanel implements TreeCellRenderer {
  private CheckBoxSelectionModel selectionModel;
  private TreeCellRenderer delegate;
  private TriStateCheckBox checkBox = new TriStateCheckBox();

  public CheckBoxCellRenderer(TreeCellRenderer renderer, CheckBoxSelectionModel selectionModel) {
    delegate = renderer;
    this.selectionModel = selectionModel;
    setLayout(new BorderLayout());
    setOpaque(false);
    checkBox.setOpaque(false);
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    Component renderer = delegate.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
    TreePath path = tree.getPathForRow(row);
    // When no path exists for the row, the check box keeps the state of the last row painted.
    if (path != null) {
      // null marks a partially selected node
      if (selectionModel.isPathSelected(path, true))
        checkBox.setState(Boolean.TRUE);
      else
        checkBox.setState(selectionModel.isPartiallySelected(path) ? null : Boolean.FALSE);
    }
    // One panel and check box serve every row, so the previous row's children must be removed
    // before this row's are added.
    removeAll();
    add(checkBox, BorderLayout.WEST);
    add(renderer, BorderLayout.CENTER);
    return this;
  }
}
