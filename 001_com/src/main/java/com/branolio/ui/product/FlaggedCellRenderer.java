/*
 * Table cell renderer that paints normally and, while the marked flag is set, adds a small red
 * triangle in the top-right corner.
 */
package com.branolio.ui.product;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

class FlaggedCellRenderer extends DefaultTableCellRenderer {
  /**
   * Stays set across paints until setMarked changes it.
   */
  private boolean marked;

  public void setMarked(boolean marked) {
    this.marked = marked;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (marked) {
      g.setColor(Color.RED);

      // small triangle in the top right corner
      g.fillPolygon(new int[] { getWidth() - 3, getWidth(), getWidth() }, new int[] { 0, 0, 3 },
          3);
    }
  }
}
