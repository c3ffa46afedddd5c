/*
 * Paints a table cell as usual and, when its highlighted flag is set, adds a small red triangle in
 * the top-right corner.
 */
package com.branolio.ui.invoice;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a red flag in the top-right-corner of highlighted cells.
 */
class FlaggedCellRenderer extends DefaultTableCellRenderer {

    /**
     * One renderer paints many cells, so callers must set this before each cell they render.
     */
    private boolean highlighted;

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (highlighted) {
            g.setColor(Color.RED);
            // The corners are (w-3,0), (w,0) and (w,3), which makes a 3-pixel flag in the corner.
            int[] x = {getWidth() - 3, getWidth(), getWidth()};
            int[] y = {0, 0, 3};
            int nPoints = 3;
            g.fillPolygon(x, y, nPoints);
        }
    }
}
