/*
 * Paints a fixed 36 by 22 pixel icon. It fills the icon with a vertical gradient from pale yellow
 * to grey-green, draws the text ":00" in grey 12-point Arial centred on it, and frames it with a
 * rounded border.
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

public class ColonIcon implements Icon
{
	private static final Color topColor = new Color(254, 255, 232);
	private static final Color bottomColor = new Color(203, 208, 181);
	private static final Border frameBorder = new RoundedBorder();

	@Override
	public int getIconHeight()
	{
		return 22;
	}

	@Override
	public int getIconWidth()
	{
		return 36;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// Drawing is done relative to the icon's origin; the translation is undone at the end.
		g.translate(x, y);

		Graphics2D g2d = (Graphics2D) g;
		Paint old = g2d.getPaint();
		GradientPaint paint = new GradientPaint(0, 0, topColor, 0,
				getIconHeight(), bottomColor);
		g2d.setPaint(paint);
		g2d.fillRect(0, 0, getIconWidth(), getIconHeight());
		g2d.setPaint(old);

		Font font = new Font("Arial", Font.PLAIN, 12);
		g.setFont(font);
		String colon = ":00";
		// Half of the width left over after the text gives the left margin that centres it.
		int hmargin = ((getIconWidth() - g.getFontMetrics().stringWidth(colon)) / 2);
		int vmargin = ((getIconHeight() - g.getFontMetrics().getHeight()) / 2);
		g.setColor(Color.GRAY);
		// The baseline sits one font height plus the vertical margin down, lifted 2 pixels.
		g.drawString(colon, hmargin, g.getFontMetrics().getHeight() + (vmargin) - 2);
		frameBorder.paintBorder(c, g, 0, 0, getIconWidth(), getIconHeight());
		g.translate(-x, -y);
	}
}
