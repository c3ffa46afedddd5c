/*
 * Paints a fixed 36×22 icon: a vertical gradient, a gray ":00" centered in 12-point Arial, and the
 * shared RoundedBorder drawn around the whole area. Only the paint and the translation are put
 * back afterwards. The color and font set here are left on the Graphics object.
 */
package com.branolio.common.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.Icon;
import javax.swing.border.Border;

/**
 * An icon showing ":00" on a gradient background with a rounded border.
 * <p>
 */
public class MinutesIcon implements Icon {
	private static final Color topColor = new Color(254, 255, 232);
	private static final Color bottomColor = new Color(203, 208, 181);

	/**
	 * A single static instance is shared by every MinutesIcon.
	 */
	private static final Border border = new RoundedBorder();

	public int getIconHeight() {
		return 22;
	}

	public int getIconWidth() {
		return 36;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.translate(x, y);

		Graphics2D g2d = (Graphics2D) g;
		Paint paint = g2d.getPaint();
		// The gradient runs from topColor at row 0 to bottomColor at row 22.
		g2d.setPaint(new GradientPaint(0f, 0f, topColor, 0f, getIconHeight(), bottomColor));
		g2d.fillRect(0, 0, getIconWidth(), getIconHeight());
		g2d.setPaint(paint);

		g.setFont(new Font("Arial", Font.PLAIN, 12));
		String text = ":00";
		int width = g.getFontMetrics().stringWidth(text);
		int height = g.getFontMetrics().getHeight();
		g.setColor(Color.GRAY);
		// Centers the text horizontally, then places the baseline. With a font height of 15: 15 +
		// (22 - 15) / 2 - 2 = 15 + 3 - 2 = 16.
		g.drawString(text, (getIconWidth() - width) / 2, height + (getIconHeight() - height) / 2 - 2);
		border.paintBorder(c, g, 0, 0, getIconWidth(), getIconHeight());
		g.translate(-x, -y);
	}
}
