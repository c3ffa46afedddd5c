/*
 * Paints a rounded border around a component: first a light vertical gradient fill inside the
 * outline, then the outline in a gradient from startColor to endColor. The rendering hints and the
 * paint are restored afterwards, so later painting on the same Graphics is unaffected.
 */
package com.branolio.timing.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.border.Border;

class GradientBorder implements Border {
	
	private int radius;
	private Color startColor;
	private Color endColor;
	
	public GradientBorder(Color startColor, Color endColor, int radius) {
		this.startColor = startColor;
		this.endColor = endColor;
		this.radius = radius;
	}

	public GradientBorder() {
		this(Color.GRAY, new Color(250, 250, 250), 10);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g;
		
		//Antialiasing
		RenderingHints oldRenderingHints = g2.getRenderingHints();
		Paint oldPaint = g2.getPaint();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		//Yellow background
		g2.setPaint(new GradientPaint(0, 0, new Color(254, 255, 232), 0, height, new Color(203, 208, 181)));
		// Inset by 1 px on each side so the fill sits inside the outline drawn below.
		g2.fillRoundRect(x + 1, y +1, width - 2, height - 2, radius, radius);
		
		// The gradient runs from y = 0 to radius / 2 and is not cyclic, so the default radius 10
		// shades only the top 5 px; the rest of the outline uses endColor.
		g2.setPaint(new GradientPaint(0, 0, startColor, 0, radius / 2, endColor));
		
		//Draw the border itself
		g2.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
		
		g2.setRenderingHints(oldRenderingHints);
		g2.setPaint(oldPaint);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(2, 2, 2, 2);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
