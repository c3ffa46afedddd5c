package com.branolio.common.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.SwingConstants;

/**
 * A triangle icon.
 */
public class TriangleIcon extends ColoredIcon
{
	/**
	 * Vertices relative to the icon's top-left corner, set once in the constructor.
	 */
	private int[] xPoints;
	private int[] yPoints;

	/**
	 * Constructor assuming the default size.
	 */
	public TriangleIcon()
	{
		this(5, 3);
	}

	/**
	 * Constructor taking the size of the triangle.
	 * 
	 * @param w the triangle's width.
	 * @param h the triangle's height.
	 */
	public TriangleIcon(int w, int h)
	{
		// Points down (SOUTH) by default.
		this(w, h, null, null, SwingConstants.SOUTH);
	}
	
	/**
	 * Constructor taking the size and color of a triangle pointing down.
	 */
	public TriangleIcon(int w, int h, Color color)
	{
		this(w, h, color, null, SwingConstants.SOUTH);
	}

	/**
	 * Constructor with control over size, color and pointing direction.
	 * 
	 * @param w the triangle's width.
	 * @param h the triangle's height.
	 * @param direction the direction the triangle sides are pointing to.
	 */
	public TriangleIcon(int w, int h, Color color, Color darkColor, int direction)
	{
		super(w, h, color, darkColor);
		
		// Only SOUTH, NORTH, WEST and EAST set the points. With any other direction they stay
		// null, and painting throws NullPointerException.
		if (direction==SwingConstants.SOUTH)
		{
			// Coordinates end at w-1 and h-1 so the shape stays inside the w by h box. The default
			// 5x3 gives (0,0), (4,0), (2,2).
			xPoints=new int[] {  0, w-1, (w-1)/2 };
			yPoints=new int[] {  0,   0,   h-1   };
		}
		else if (direction==SwingConstants.NORTH)
		{
			xPoints=new int[] {  0, w-1, (w-1)/2 };
			yPoints=new int[] {  h-1, h-1,   0   };
		}
		else if (direction==SwingConstants.WEST)
		{
			xPoints=new int[] {  w-1,  0,  w-1 };
			yPoints=new int[] {   0,  (h-1)/2,  h-1};
		}
		else if (direction==SwingConstants.EAST)
		{
			xPoints=new int[] {   0,   w-1, 0 };
			yPoints=new int[] {   0,  (h-1)/2, h-1   };
		}
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		final Graphics2D g2 = (Graphics2D) g;
		g.translate(x, y);

		Color stored = g.getColor();
		
		Object oldHint=g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(getColor());
		g.fillPolygon(xPoints, yPoints, xPoints.length);
		// The outline is drawn after the fill to cover the edge pixels that fillPolygon leaves
		// out.
		g.drawPolygon(xPoints, yPoints, xPoints.length);

		g.translate(-x, -y);
		g.setColor(stored);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				oldHint);
	}
}
