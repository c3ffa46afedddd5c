package com.branolio.ui.recurringinvoice;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that can mark a cell with a red corner. The flag belongs to the instance, so callers
 * must set it again before painting each cell.
 */
class HighlightableCellRenderer extends DefaultTableCellRenderer
{
    
    private boolean highlighted;
    
    /**
     * Sets whether this cell renderer must be highlighted.
     */
    public void setHighlighted (boolean highlighted)
    {
        this.highlighted = highlighted;
    }
    
    /**
     * Paints a small red triangle in the top right corner if highlighted.
     */
    @Override
    protected void paintComponent (Graphics g)
    {
        super.paintComponent(g);
        if (highlighted)
        {
            g.setColor(Color.RED);
            int width = getWidth();
            // Fills the triangle (w-3,0), (w,0), (w,3): a 3-pixel corner at the top right.
            g.fillPolygon(new int[] { width - 3, width, width },
                          new int[] { 0, 0, 3 }, 3);
        }
    }
    
}
