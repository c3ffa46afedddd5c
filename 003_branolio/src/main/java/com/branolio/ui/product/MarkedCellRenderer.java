/*
 * Table cell renderer that, after setFlagged(true), paints a small red triangle in the cell's
 * top-right corner on top of the normal rendering.
 */
package com.branolio.ui.product;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

class MarkedCellRenderer extends DefaultTableCellRenderer {

    private boolean flagged;

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (flagged) {
            g.setColor(Color.RED);
            // Corners are (width-3,0), (width,0) and (width,3); for a 100-pixel cell, x is 97,
            // 100, 100.
            g.fillPolygon(new int[]{getWidth() - 3, getWidth(), getWidth()}, new int[]{0, 0, 3}, 3);
        }
    }
}
