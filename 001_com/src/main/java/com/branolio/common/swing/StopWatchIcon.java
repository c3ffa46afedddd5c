/*
 * Icon painted directly with Java2D: a 22-pixel square holding a dark circle with its upper-right
 * quarter filled, plus either two pause bars or a small right-pointing triangle at the lower
 * right, chosen by the state given at construction. Any other state draws only the circle.
 */
package com.branolio.common.swing;

import com.branolio.timing.StopWatch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Icon;

/**
 * Icon that represents a stop watch in running or paused states.
 */
public class StopWatchIcon implements Icon
{
	private static final int ICON_SIZE = 22;
	private StopWatch.State state;

	/**
	 * Creates an icon for the given stop watch state.
	 */
	public StopWatchIcon(StopWatch.State state)
	{
		this.state = state;
	}

	@Override
	public int getIconHeight()
	{
		return ICON_SIZE;
	}

	@Override
	public int getIconWidth()
	{
		return ICON_SIZE;
	}

	@Override
	public void paintIcon(Component renderingComponent, Graphics g, int originX, int originY)
	{
	    Graphics2D g2 = (Graphics2D)g;
		Color previousColor = g.getColor();

		g.translate(originX, originY);
		// Hint, stroke, color and translation are saved here and restored at the end, so the
		// caller's Graphics is left as it was.
		Object antiAliasingRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Stroke previousStroke = g2.getStroke();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(2));
        g.setColor(Color.DARK_GRAY.darker());
        g.drawOval(3, 4, 14, 14);
        // The arc from 0 to 90 degrees fills the upper-right quarter of the oval.
        g.fillArc(3, 4, 14, 14, 0, 90);

		if (this.state.equals(StopWatch.State.PAUSED))
		{
			g.setColor(Color.DARK_GRAY);

			g.fillRect(17, 16, 2, 5);
			g.fillRect(20, 16, 2, 5);
		}
		else if (this.state.equals(StopWatch.State.RUNNING))
		{
		    g2.setStroke(new BasicStroke(1));

            // Three vertical lines of 5, 3 and 1 pixels form a triangle pointing right.
            g.drawLine(17, 16, 17, 20);
            g.drawLine(18, 17, 18, 19);
            g.drawLine(19, 18, 19, 18);
		}

		g.setColor(previousColor);
		g.translate(-originX, -originY);
		
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasingRenderingHint);
        g2.setStroke(previousStroke);
	}
}
