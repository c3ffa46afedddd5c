/*
 * Paints a border with rounded corners built from 20-pixel arcs. It draws three shaded lines along
 * the top and one line along the bottom. It then strokes the four corner arcs and both sides with
 * a 2-pixel vertical gradient. Last, it fills the part of each 10×10 corner square that lies
 * outside its arc with the parent's background, or with the UIManager "control" color when there
 * is no parent. The four arc objects are instance fields and are changed on every paint. The
 * rendering hints, color, paint and stroke are restored before returning.
 */
package com.branolio.common.swing;

import java.awt.BasicStroke;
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
 * <code>Border</code> implementation that paints a rounded border and fills the
 * corners with the parent's background color.
 * <p>
 */
public class RoundedBorder2 implements Border {
	private Arc2D.Double topLeftArc;
	private Arc2D.Double bottomLeftArc;
	private Arc2D.Double topRightArc;
	private Arc2D.Double bottomRightArc;

	/**
	 * These values are placeholders; paintBorder resets each arc's position, size, angles and type
	 * before using it.
	 */
	public RoundedBorder2() {
		topLeftArc = new Arc2D.Double(0, 0, 20, 20, 90, 90, Arc2D.OPEN);
		bottomLeftArc = new Arc2D.Double(0, 0, 20, 20, 90, 90, Arc2D.OPEN);
		topRightArc = new Arc2D.Double(0, 0, 20, 20, 90, 90, Arc2D.OPEN);
		bottomRightArc = new Arc2D.Double(0, 0, 20, 20, 90, 90, Arc2D.OPEN);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D) g;
		RenderingHints oldHints = g2.getRenderingHints();
		Color oldColor = g.getColor();
		Stroke oldStroke = g2.getStroke();
		Paint oldPaint = g2.getPaint();

		// Replaces all hints with the shared quality and antialiasing set. The hints saved above
		// are put back at the end.
		g2.setRenderingHints(renderHints);

		// The straight top lines start and end 10 pixels in, the radius of the corner arcs. With x
		// = 0 and w = 100: left = 10 and right = 90.
		int left = x + 10;
		int top = y;
		int bottom = y + h - 1;
		int right = x + w - 10;
		// bottom is the last pixel row inside the area.
		int yOffset = bottom;
		Color bg = controlColor;
		Component parent = c.getParent();
		if (parent != null) {
			bg = parent.getBackground();
		}

		// draw the top lines
		g.setColor(darkLine);
		// With left 10 and right 90, the dark line spans 10 to 91. The lighter line one row down
		// spans 9 to 92, and the palest line two rows down spans 7 to 94, so each lower line
		// reaches further toward the curve.
		g2.draw(new Line2D.Double(left, top, right + 1, top));
		g.setColor(lightLine);
		g2.draw(new Line2D.Double(left - 1, top + 1, right + 2, top + 1));
		g.setColor(paleLine);
		g2.draw(new Line2D.Double(left - 3, top + 2, right + 4, top + 2));

		g2.setColor(edgeColor);
		g2.draw(new Line2D.Double(left - 2, yOffset, right + 4, yOffset));

		g2.setStroke(new BasicStroke(2f));
		// The gradient runs vertically from darkLine at row 0 to edgeColor at row h of the
		// graphics space, not from y.
		g2.setPaint(new GradientPaint(0, 0, darkLine, 0, h, edgeColor));

		// draw upper left arc
		topLeftArc.setArcType(Arc2D.OPEN);
		// Angles are in degrees, counterclockwise from three o'clock. Start 90 with extent 90 is
		// the quarter from the top to the left side of the 20×20 box.
		topLeftArc.x = x;
		topLeftArc.y = y;
		topLeftArc.width = 20;
		topLeftArc.height = 20;
		topLeftArc.start = 90;
		topLeftArc.extent = 90;
		g2.draw(topLeftArc);
		Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, 10, 10);
		rect.x = x;
		rect.y = y;
		rect.width = 10;
		rect.height = 10;
		// The arc is first stroked as OPEN so only the curve is drawn. As PIE it becomes the
		// quarter disc, and subtracting that from the corner square leaves just the outer sliver
		// to fill later.
		topLeftArc.setArcType(Arc2D.PIE);
		Area upperLeftArea = new Area(rect);
		upperLeftArea.subtract(new Area(topLeftArc));

		// draw left casing
		if (y + 10 < y + h - 10) {
			// Drawn only when h is over 20. With h = 20 both arcs meet, and the test y + 10 < y +
			// 10 fails.
			g2.draw(new Line2D.Double(x, y + 10, x, y + h - 10));
		}

		// draw lower left arc
		bottomLeftArc.setArcType(Arc2D.OPEN);
		bottomLeftArc.x = x;
		bottomLeftArc.y = y + h - 20;
		bottomLeftArc.width = 20;
		bottomLeftArc.height = 20;
		// From the left side (180) round to the bottom (270).
		bottomLeftArc.start = 180;
		bottomLeftArc.extent = 90;
		g2.draw(bottomLeftArc);

		rect = new Rectangle2D.Double(0, 0, 10, 10);
		rect.x = x;
		rect.y = y + h - 10;
		rect.width = 10;
		rect.height = 10;
		bottomLeftArc.setArcType(Arc2D.PIE);
		Area lowerLeftArea = new Area(rect);
		lowerLeftArea.subtract(new Area(bottomLeftArc));

		// upper right arc
		g2.setPaint(new GradientPaint(w - 20, 0, darkLine, w - 20, h, edgeColor));

		topRightArc.setArcType(Arc2D.OPEN);
		topRightArc.x = x + w - 20;
		topRightArc.y = y;
		topRightArc.width = 20;
		topRightArc.height = 20;
		// 360 is the same as 0: from the right side round to the top.
		topRightArc.start = 360;
		topRightArc.extent = 90;
		g2.draw(topRightArc);

		rect = new Rectangle2D.Double(0, 0, 10, 10);
		// right is x + w - 10, so this square is the last 10 columns at the top.
		rect.x = right;
		rect.y = top;
		rect.width = 10;
		rect.height = 10;
		topRightArc.setArcType(Arc2D.PIE);
		Area upperRightArea = new Area(rect);
		upperRightArea.subtract(new Area(topRightArc));

		// draw right casing
		if (y + 10 < y + h - 10) {
			// On column x + w, the right edge of the arcs' 20-pixel boxes (x + w - 20 + 20).
			g2.draw(new Line2D.Double(x + w, y + 10, x + w, y + h - 10));
		}

		// draw lower right arc
		bottomRightArc.setArcType(Arc2D.OPEN);
		bottomRightArc.x = x + w - 20;
		bottomRightArc.y = y + h - 20;
		bottomRightArc.width = 20;
		bottomRightArc.height = 20;
		// From the bottom (270) round to the right side (360).
		bottomRightArc.start = 270;
		bottomRightArc.extent = 90;
		g2.draw(bottomRightArc);

		rect = new Rectangle2D.Double(0, 0, 10, 10);
		rect.x = right;
		rect.y = y + h - 10;
		rect.width = 10;
		rect.height = 10;
		bottomRightArc.setArcType(Arc2D.PIE);
		Area lowerRightArea = new Area(rect);
		lowerRightArea.subtract(new Area(bottomRightArc));

		// fill corners
		g2.setPaint(bg);
		g2.fill(upperLeftArea);
		g2.fill(lowerLeftArea);
		g2.fill(upperRightArea);
		g2.fill(lowerRightArea);

		g2.setRenderingHints(oldHints);
		g2.setColor(oldColor);
		g2.setPaint(oldPaint);
		g2.setStroke(oldStroke);
	}

	public Insets getBorderInsets(Component c) {
		// Reserves 2 pixels on the left, 4 on the right and none at the top or bottom.
		return new Insets(0, 2, 0, 4);
	}

	public boolean isBorderOpaque() {
		// Not opaque, since the corners show the parent's background.
		return false;
	}

	/**
	 * Read once, when the class loads.
	 */
	private static final Color controlColor = UIManager.getColor("control");
	private static final Color darkLine = new Color(104, 104, 104);
	private static final Color lightLine = new Color(178, 178, 178);
	private static final Color paleLine = new Color(228, 228, 228);
	private static final Color edgeColor = new Color(227, 227, 227);

	/**
	 * One static map is shared by all instances and applied at the start of every paint. The
	 * static block below fills it.
	 */
	private static Map<RenderingHints.Key, Object> renderHints = new HashMap<RenderingHints.Key, Object>();

	static {
		renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		renderHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}
}
