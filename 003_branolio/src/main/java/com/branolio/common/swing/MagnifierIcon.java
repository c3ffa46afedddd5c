/*
 * Fixed 16x16 icon that paints a magnifying glass in dark gray: an 8-pixel ring with a short
 * diagonal handle, drawn antialiased with a 2-pixel stroke.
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

public class MagnifierIcon implements Icon {

	public int getIconHeight() {
		return 16;
	}

	public int getIconWidth() {
		return 16;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;
		Color color = g.getColor();
		g.translate(x, y);
		
		// Color, translation, antialiasing hint and stroke are saved and restored afterwards, so
		// the caller's Graphics comes back as it was given.
		Object ai = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Stroke stroke = g2.getStroke();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(2));

		g.setColor(Color.DARK_GRAY);
		g.drawOval(2, 2, 8, 8);
		g.drawLine(9, 9, 12, 12);

		g.setColor(color);
		g.translate(-x, -y);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, ai);
		g2.setStroke(stroke);
	}

}
