/*
 * Paints a rounded, antialiased outline whose top edge uses one color, bottom edge another, and
 * sides a vertical gradient between them. Each corner is a quarter-circle arc. The square area
 * outside each arc is filled with the parent's background so the component's square corners are
 * hidden. paintBorder positions the corner shapes for the given bounds, draws the straight edges,
 * then calls paintCorner for each corner and restores the Graphics state.
 */
package com.branolio.common.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Rounded border for components.
 *
 */
public class RoundedBorder implements Border {
	private int radius;
    private Color topColor;
    private Color bottomColor;
    /**
     * gradient, corners and cornerBoxes are rebuilt or repositioned on every paintBorder call;
     * only radius and the two colors carry over between calls.
     */
    private Paint gradient;
    private Arc2D.Double[] corners;
    private Rectangle2D.Double[] cornerBoxes;
    
    public RoundedBorder(Color topColor, Color bottomColor, int radius) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
		this.radius = radius;
		
		this.corners = new Arc2D.Double[4];
		this.cornerBoxes = new Rectangle2D.Double[4];
	    for (int i = 0; i < this.corners.length; i++) {
	    	// Start angles 90, 180, 270 and 360 with a 90-degree extent give the top-left,
	    	// bottom-left, bottom-right and top-right quarters of a circle 2*radius wide, matching
	    	// the index order used in paintBorder.
	    	corners[i] = new Arc2D.Double(0, 0, 2*radius, 2*radius, 90d*(i+1), 90d, Arc2D.OPEN);
	    	cornerBoxes[i] = new Rectangle2D.Double(0, 0, radius, radius);
	    }
	}
	
    public RoundedBorder() {
    	this(new Color(104, 104, 104), Color.WHITE, 5);
	}
    
	public void paintBorder(
			Component c, 
			Graphics g, 
			final int x, final int y,
			final int width, final int height) {
        final Graphics2D g2 = (Graphics2D) g;
        // Hints, color, stroke and paint are saved here and restored at the end because the
        // Graphics is reused for the rest of the component's painting.
        final RenderingHints previousRenderingHints = g2.getRenderingHints();
        final Color previousColor = g.getColor();
        final Stroke previousStroke = g2.getStroke();
        final Paint previousPaint = g2.getPaint();

        //enabling antialiasing
        g2.setRenderingHints(RENDERING_HINTS);

        //create gradient
        this.gradient = new GradientPaint(0, 0, topColor, 0, height, bottomColor);

        // Straight edges stop where the arcs take over: with x=0, width=100 and radius=5, the top
        // and bottom lines run from 4 to 95, and bottomY is the last pixel row.
        int leftX     = (x) 			+ radius - 1;
        int rightX    = (x + width)	- radius;
        int bottomY   = (y + height)	- 1;

		//fit width and height to corners in order to create it like a donut for the back
        //coordinates for donut's corners
        this.corners[0].x = x; 
        this.corners[0].y = y;
        this.corners[1].x = x;
        // Arc boxes end on the last pixel row and column: with width 100, height 20 and radius 5,
        // corner 2's 10x10 box spans (89, 9) to (99, 19).
        this.corners[1].y = y + (height-1) - 2*radius;
        this.corners[2].x = x + (width-1)  - 2*radius;
        this.corners[2].y = y + (height-1) - 2*radius;
        this.corners[3].x = x + (width-1)  - 2*radius;
        this.corners[3].y = y;
        
        //fit corner boxes so they paint a colored box if overwritten
        this.cornerBoxes[0].x = x;
        this.cornerBoxes[0].y = y;
        this.cornerBoxes[1].x = x;
        this.cornerBoxes[1].y = y + height - radius;
        this.cornerBoxes[2].x = x + width - radius;
        this.cornerBoxes[2].y = y + height - radius;
        this.cornerBoxes[3].x = x + width - radius;
        this.cornerBoxes[3].y = y;
	        
		//draw border
		//top
        g.setColor(this.topColor);
        g2.draw(new Line2D.Double( leftX, y, rightX, y));
        //bottom
        g2.setColor(this.bottomColor);
        g2.draw(new Line2D.Double( leftX, bottomY, rightX, bottomY));
        //sides
        if (y + radius < y + height - radius) {
            g2.setPaint(this.gradient);
            g2.draw(new Line2D.Double( x, y + radius, x, y + height - radius ));
            g2.draw(new Line2D.Double( x + width-1,   y + radius, x + width-1, y + height - radius ));
        }

        // Arcs use the paint the steps above left set: the gradient if the sides were drawn,
        // otherwise the bottom color.
        for (int i = 0; i < this.corners.length; i++) {
        	paintCorner(i, c, g2);
		}
        
        //restore state
        g2.setRenderingHints( previousRenderingHints );
        g2.setColor( previousColor );
        g2.setPaint( previousPaint );
        g2.setStroke( previousStroke );
	}
	
	private void paintCorner(int i, Component c, Graphics2D g2) {
		//saving paint
		final Paint previousPaint = g2.getPaint();
		//getting corner and its box
		final Arc2D.Double corner = this.corners[i];
		final Rectangle2D.Double box = this.cornerBoxes[i];
		//forming shape for background
		final Area area = new Area(box);
		// The box minus the PIE wedge is the sliver outside the curve; it is filled first, then
		// the arc type returns to OPEN so only the curve is stroked over it.
		corner.setArcType(Arc2D.PIE);
		area.subtract(new Area(corner));
		//painting background with parent's color in order to paint a colored box
        g2.setPaint(getParentBackground(c.getParent()));
        g2.fill(area);
        //restoring paint
        g2.setPaint(previousPaint);
        //drawing border
        corner.setArcType(Arc2D.OPEN);
        g2.draw(corner);
	}

	@Override
	public Insets getBorderInsets(Component arg0) {
		// Reserves 2 pixels left and right only; top and bottom insets are zero, so content may
		// reach the rows where the top and bottom lines are drawn.
		return new Insets(0,2,0,2);
	}

	public boolean isBorderOpaque() {
		return false;
	}
	
	
	private static Color getParentBackground(Component parent){
		if (parent != null){
			return parent.getBackground();
		} else {
			// Without a parent, the look-and-feel's "control" color fills the corners.
			return UIManager.getColor("control");
		}
	}
	
	private static Map<RenderingHints.Key, Object> RENDERING_HINTS = new HashMap<RenderingHints.Key, Object>();
	static {
		RENDERING_HINTS.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		RENDERING_HINTS.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		RENDERING_HINTS.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}
}
