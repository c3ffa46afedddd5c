package com.branolio.common.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A simple triangle icon.
 * <p>
 */
public class TriangleIcon implements Icon {
	private int width;
	private int height;
	private int[] xPoints;
	private int[] yPoints;
	private Color color;
	private Color fillColor;

	public TriangleIcon() {
		this(5, 3, null);
	}

	/**
	 * One colour is used for both the fill and the outline.
	 */
	public TriangleIcon(int width, int height, Color color) {
		this(width, height, color, color);
	}
	/**
	 * Construct a <b>TriangleIcon</b> object.
	 *  
	 * @param width the width
	 * @param height the height
	 * @param color the color (null meaning the foreground of the attached component), if null uses component's foreground
	 */
	public TriangleIcon(int width, int height, Color color, Color fillColor) {
		// The points form a triangle pointing down, with the top edge across the full width and
		// the apex at the bottom centre. A 5x3 icon gives (0,0), (4,0) and (2,2). Using width - 1
		// keeps the outline inside the icon.
		super();

		this.width = width;
		this.height = height;
		this.color = color;
		this.fillColor = fillColor;

		xPoints = new int[3];
		xPoints[0] = 0;
		xPoints[1] = width - 1;
		xPoints[2] = (width - 1) / 2;
		yPoints = new int[3];
		yPoints[0] = 0;
		yPoints[1] = 0;
		yPoints[2] = height - 1;
	}

	/**
	 * This changes only the outline colour. The fill keeps the value given to the constructor.
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	/**
	 * A null colour falls back to the component's foreground, so c must be non-null when either
	 * colour is null. The outline is drawn after the fill so it stays visible.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.translate(x, y);

		// save color
		Color oldColor = g.getColor();

		// paint fill
		if (fillColor == null) {
			g.setColor(c.getForeground());
		} else {
			g.setColor(fillColor);
		}
		g.fillPolygon(xPoints, yPoints, xPoints.length);
		
		// paint border
		if (color == null) {
			g.setColor(c.getForeground());
		} else {
			g.setColor(color);
		}
		g.drawPolygon(xPoints, yPoints, xPoints.length);
		
		g.translate(-x, -y);

		// restore color
		g.setColor(oldColor);
	}
}
