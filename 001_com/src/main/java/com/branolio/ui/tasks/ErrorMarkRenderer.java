package com.branolio.ui.tasks;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that can draw a small red triangle in the top right corner.
 */
class ErrorMarkRenderer extends DefaultTableCellRenderer {

    private boolean marked;

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    protected void paintComponent(Graphics g) {
        // The mark is painted after the normal cell so it stays on top; with a width of 80 it is
        // the triangle (77,0), (80,0), (80,3).
        super.paintComponent(g);

        if (marked) {
            g.setColor(Color.RED);
            int[] x = {getWidth() - 3, getWidth(), getWidth()};
            int[] y = {0, 0, 3};
            g.fillPolygon(x, y, 3);
        }
    }
}
