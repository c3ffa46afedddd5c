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
 * Dibuja un borde redondeado, con un degradado vertical en los laterales.
 * No es opaco.
 */
public class RoundedBorder implements Border {

	private int            radius;
	private Arc2D.Double[]      cornerArcs;
	private Rectangle2D.Double[]   cornerRects;
	private Color topColor;
	private Color bottomColor;
	/**
	 * Shared by all instances. It is applied for each paint and replaced by the caller's hints
	 * afterwards.
	 */
	private static Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
	private Paint gradientPaint;
	
	static {
		renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	/**
	 * Crea un borde redondeado con lineas de color superiorColor inferiorColor y hace
	 * las esquinas radioPixeles
	 * 
	 * @param superiorColor el color de la linea superior y del inicio del degradado lateral
	 * @param inferiorColor el color de la linea inferior y del final del degradado lateral
	 * @param radioPixeles  la cantidad de pixeles para la curva
	 */
	public RoundedBorder(Color superiorColor, Color inferiorColor, int radioPixeles) {
		this.topColor = superiorColor;
		this.bottomColor = inferiorColor;
		radius = radioPixeles;
		cornerArcs = new Arc2D.Double[4];
		cornerRects = new Rectangle2D.Double[4];
		for(int i = 0; i < cornerArcs.length; i++) {
			// Arc i starts at 90*(i+1) degrees and sweeps 90, so 0 is top-left, 1 bottom-left, 2
			// bottom-right and 3 top-right (360 is 0). paintBorder positions arcs and r-by-r
			// squares in this order.
			cornerArcs[i] = new Arc2D.Double(0, 0, 2*radius, 2*radius, 90.0*(i+1), 90.0, Arc2D.OPEN);
			cornerRects[i] = new Rectangle2D.Double(0, 0, radius, radius);
		}
	}
	
	/**
	 * Crea un borde redondeado de gris a blanco con cinco pixeles
	 * de radio
	 */
	public RoundedBorder() {
		this(new Color(104,104,104), Color.WHITE, 5);
	}

	@Override
	public void paintBorder(Component c, Graphics g, 
			int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g;

		RenderingHints oldRenderingHints = g2.getRenderingHints();
		Color   oldColor       = g.getColor();
		Stroke  oldStroke      = g2.getStroke();
		Paint   oldPaint       = g2.getPaint();

		g2.setRenderingHints(renderingHints);
		// Rebuilt on each paint because it spans the current height: topColor at 0 and bottomColor
		// at height, in the graphics' coordinates.
		gradientPaint = new GradientPaint(0.0f, 0.0f, topColor, 0.0f, height, bottomColor);

		int r = radius;

		// For x=0, width=100 and r=5, the top and bottom lines run from 4 to 95, and the
		// right-hand arcs sit in the box 89..99.
		int topLeftX     = x + r - 1;
		int topRightX    = x + width - r;
		int bottomY      = y + height - 1;

		///////////////////////////////////////////////////////////////////////////
		// Set the parameters for the corners.
		cornerArcs[0].x  = x;
		cornerArcs[0].y  = y;
		cornerArcs[1].x  = x;
		// Using height - 1 puts the lower arcs' 2r box on the last row, bottomY, where the bottom
		// line is drawn.
		cornerArcs[1].y  = y + (height - 1) - 2*r;
		cornerArcs[2].x  = x + (width - 1) - 2*r;
		cornerArcs[2].y  = y + (height - 1) - 2*r;
		cornerArcs[3].x  = x + (width - 1) - 2*r;
		cornerArcs[3].y  = y;

		cornerRects[0].x = x;
		cornerRects[0].y = y;
		cornerRects[1].x = x;
		cornerRects[1].y = y + height - r;
		cornerRects[2].x = x + width - r;
		cornerRects[2].y = y + height - r;
		cornerRects[3].x = x + width - r;
		cornerRects[3].y = y;

		///////////////////////////////////////////////////////////////////////////
		// Paint the rounded border.

		// Paint the top line.
		g.setColor(topColor);
		g2.draw(new Line2D.Double(topLeftX, y, topRightX, y));

		// Paint the bottom line.
		g.setColor(bottomColor);
		g2.draw(new Line2D.Double(topLeftX, bottomY, topRightX, bottomY));
		
		//Paint the side lines
		if(y + r < y + height - r) {
			g2.setPaint(gradientPaint);
			Line2D.Double leftLine  = new Line2D.Double(x, y+r, x, y+height-r);
			Line2D.Double rightLine = new Line2D.Double(x+width-1, y+r, x+width-1, y+height-r);
			g2.draw(leftLine);
			g2.draw(rightLine);
		}

		// Paint the corners.
		for(int i = 0; i < cornerArcs.length; i++) {
			paintCorner(i, c, g2);
		}

		// The Graphics is shared with the rest of the painting, so hints, colour, paint and stroke
		// are put back.
		g2.setRenderingHints(oldRenderingHints);
		g.setColor(oldColor);
		g2.setPaint(oldPaint);
		g2.setStroke(oldStroke);
	}

	private void paintCorner(int aCorner, Component aComponent, Graphics2D g2) {
		// Save the old paint.
		Paint oldPaint = g2.getPaint();

		// Paint the inside of the corner.
		Arc2D.Double arc = cornerArcs[aCorner];
		Rectangle2D.Double rect = cornerRects[aCorner];
		Area area = new Area(rect);
		// The same arc serves as a closed PIE shape to cut the quarter disc from the square, then
		// goes back to OPEN so only the curve is stroked.
		arc.setArcType(Arc2D.PIE);
		area.subtract(new Area(arc));
		// Without a parent, the UIManager "control" colour is used.
		g2.setPaint(RoundedBorder.getBackgroundColor(aComponent.getParent()));
		g2.fill(area);

		// Restore the old paint.
		g2.setPaint(oldPaint);

		// Draw the arc for the rounded corner.
		arc.setArcType(Arc2D.OPEN);
		g2.draw(arc);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// Only left and right get 2 pixels; the top and bottom lines lie inside the content area.
		return new Insets(0, 2, 0, 2);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}

	private static Color getBackgroundColor(Component aComponent) {
		if(aComponent != null) {
			return aComponent.getBackground();
		}
		else {
			return UIManager.getColor("control");
		}
	}

}
