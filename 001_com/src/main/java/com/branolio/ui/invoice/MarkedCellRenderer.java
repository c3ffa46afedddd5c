/*
 * Table cell renderer that, when marked, paints a small red triangle in the top-right corner after
 * painting the normal cell.
 */
package com.branolio.ui.invoice;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
class MarkedCellRenderer extends DefaultTableCellRenderer {

   private boolean marked;
   
   public void setMarked(boolean marked) {
      this.marked = marked;
   }

   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (marked) {
         g.setColor(Color.RED);
         // The points (w-3,0), (w,0) and (w,3) form a 3-pixel corner triangle.
         int xPoints[] = { getWidth() - 3, getWidth(), getWidth() };
         int yPoints[] = { 0, 0, 3 };
         g.fillPolygon(xPoints, yPoints, 3);
      }
   }
}
