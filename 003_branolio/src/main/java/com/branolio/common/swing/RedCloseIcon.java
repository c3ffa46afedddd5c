/*
 * Paints a fixed 16×16 close icon: a muted red rounded square with a white diagonal cross. The
 * color, translation, antialiasing hint and stroke are saved and restored around the drawing.
 */
package com.branolio.common.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Icon;

public class RedCloseIcon implements Icon {
	
	public int getIconHeight() {
		return 16;
	}

	public int getIconWidth() {
		return 16;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		
		Color oldColor = g.getColor();
		
		g.translate(x, y);

		Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Stroke oldStroke = g2d.getStroke();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g.setColor(new Color(200, 80, 80));
		// A 14×14 square inset by 1 pixel, with 6-pixel corner arcs.
		g.fillRoundRect(1, 1, getIconWidth()-2, getIconHeight()-2, 6, 6);
		g.setColor(Color.WHITE);
		g2d.setStroke(new BasicStroke(2F));
		int delta = 5;
		// A 2-pixel stroke from (5,5) to (10,10) and from (5,10) to (10,5), since 16 - 1 - 5 = 10.
		g.drawLine(delta, delta, getIconWidth()-1-delta, getIconHeight()-1-delta);
		g.drawLine(delta, getIconHeight()-1-delta, getIconWidth()-1-delta, delta);

		g.setColor(oldColor);

		g.translate(-x, -y);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
		g2d.setStroke(oldStroke);
	}
}
