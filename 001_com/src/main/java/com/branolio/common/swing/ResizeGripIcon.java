/*
 * Draws an 18x20 resize grip: three diagonal gray grooves, each paired with a thin white
 * highlight, running from the bottom edge to the right edge in the icon's bottom-right corner.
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

public class ResizeGripIcon implements Icon {

	@Override
	public int getIconHeight() {
		return 20;
	}

	@Override
	public int getIconWidth() {
		return 18;
	}

	@Override
	public void paintIcon(Component c, Graphics graphics, int x, int y) {
		Graphics2D g = (Graphics2D)graphics;
		Color oldColor = g.getColor();
		g.translate(x, y);
		
		//Get the old rederings
		Object oldRendering = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Stroke oldStroke    = g.getStroke();
		
		//Make it look sightly nice
		g.setColor(Color.GRAY);
		g.setStroke(new BasicStroke(2f));
		// Each line runs from (width-n, height-1) to (width-1, height-n); for n=10 that is (8,19)
		// to (17,10).
		g.drawLine(getIconWidth() - 10, getIconHeight()-1, getIconWidth()-1, getIconHeight() - 10);
		g.drawLine(getIconWidth() - 6, getIconHeight()-1, getIconWidth()-1, getIconHeight() - 6);
		g.drawLine(getIconWidth() - 2, getIconHeight()-1, getIconWidth()-1, getIconHeight() - 2);
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(1f));
		// Each white 1-pixel line sits 2 pixels further from the corner than its gray line, so it
		// reads as a highlight beside it.
		g.drawLine(getIconWidth() - 12, getIconHeight()-1, getIconWidth()-1, getIconHeight() - 12);
		g.drawLine(getIconWidth() - 8, getIconHeight()-1, getIconWidth()-1, getIconHeight() - 8);
		g.drawLine(getIconWidth() - 4, getIconHeight()-1, getIconWidth()-1, getIconHeight() - 4);
		
		g.setColor(oldColor);
		g.translate(-x, -y);
		
		//Put things the way they were
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRendering);
		g.setStroke(oldStroke);
	}
}
