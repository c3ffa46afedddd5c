/*
 * Swing border that fills a rounded rectangle in the look-and-feel text colour and outlines it in
 * the control shadow colour, antialiased, with a default corner arc of 10. Painting restores the
 * previous rendering hints and paint afterwards so later drawing is unaffected.
 */
package com.branolio.timing.dialog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

class RoundedBorder implements Border {
	
	private int radius;

	public RoundedBorder(int radius) {
		this.radius = radius;
	}

	public RoundedBorder() {
		this(10);
	}

	public void paintBorder(
		Component component, 
		Graphics g, 
		int x,
		int y, 
		int width,
		int height) {
		Graphics2D g2 = (Graphics2D)g;
		RenderingHints rhPrev = g2.getRenderingHints();
		Paint paintPrev = g2.getPaint();
		g2.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(UIManager.getColor("text"));
		// The fill is inset one pixel and the outline uses width-1 and height-1 so the stroke
		// stays inside the given bounds.
		g2.fillRoundRect(x+1,y+1,width-2,height-2,radius,radius);
		g2.setColor(UIManager.getColor("controlShadow"));
		g2.drawRoundRect(x,y,width-1,height-1,radius,radius);
		g2.setRenderingHints(rhPrev);
		g2.setPaint(paintPrev);
	}

	public Insets getBorderInsets(Component component) {
		return new Insets(2,2,2,2);
	}

	public boolean isBorderOpaque() {
		return true;
	}
	
}
