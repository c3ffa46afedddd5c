package com.branolio.ui.tasks;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

/** Default table cell renderer that can mark the cell
 * with a red triangle at the top right
 */
class MarkedCellRenderer extends DefaultTableCellRenderer {

    /**
     * Renderers are reused across cells, so the flag stays set until it is changed again.
     */
    private boolean flagged;

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The marker is drawn after the normal painting so it sits on top of the cell content.
        super.paintComponent(g);

        if (flagged) {
            g.setColor(Color.RED);
            // A 3-pixel right triangle: corners at (width-3, 0), (width, 0) and (width, 3).
            int[] xpoints = new int[]{getWidth() - 3, getWidth(),
                        getWidth(),};
            int[] ypoints = new int[]{0, 0, 3};
            g.fillPolygon(xpoints, ypoints, 3);
        }
    }
}
