/*
 * Paints a 12x12 colored dot with a slightly darker outline as a Swing icon. The outline color is
 * fixed at construction, so setColor changes only the fill; a null fill makes paintIcon draw
 * nothing.
 */
package com.branolio.common.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class ColorDotIcon implements Icon {
	
	private Color color;
	private Color borderColor;
	
	public ColorDotIcon() {
		this(null);
	}
	
	public ColorDotIcon(Color color) {
		// The border defaults to the fill darkened by darken, and a null fill gives a null border.
		this(color, darken(color));
	}

	public ColorDotIcon(Color color, Color borderColor) {
		this.color       = color;
		this.borderColor = borderColor;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public Color getColor() {
		return color;
	}
	
	@Override
	public int getIconHeight() {
		return 12;
	}

	@Override
	public int getIconWidth() {
		return 12;
	}

	@Override
	public void paintIcon(Component component, Graphics g, int x, int y) {
		if(color != null) {
			g.translate(x, y);
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(color);
			// The 1-pixel inset keeps the 2-pixel stroke, centred on the edge of the 10x10 oval,
			// within the 12x12 bounds.
			g.fillOval(1, 1, this.getIconWidth() - 2, this.getIconHeight() - 2);
			g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(borderColor);
			g.drawOval(1, 1, this.getIconWidth() - 2, this.getIconHeight() - 2);
			g.translate(-x, -y);
		}
	}
	
	/**
	 * Scales each RGB channel by 0.9, truncating, and keeps alpha, so red 200 becomes 180.
	 */
	public static Color darken(Color c) {
		if(c == null) { return null; }
		double factor = 0.9d;
		return new Color(
			Math.max((int)(c.getRed()   * factor), 0),
	        Math.max((int)(c.getGreen() * factor), 0),
	        Math.max((int)(c.getBlue()  * factor), 0),
	        c.getAlpha());
	}

}
