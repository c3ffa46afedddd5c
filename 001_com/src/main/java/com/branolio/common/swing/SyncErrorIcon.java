/*
 * Draws a sync-error symbol in 32 by 32 path coordinates, which ScaledShapeIcon scales to the
 * requested size. One path is a circle of radius 6 centred at (25,7), with a tall and a short bar
 * inside it, and it is always filled in a fixed red. The other path traces two curved arrows
 * around the centre and is filled in the icon's own colour.
 */
package com.branolio.common.swing;

import com.branolio.common.svg.PathBuilder;
import com.branolio.common.svg.ScaledShapeIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

public class SyncErrorIcon extends ScaledShapeIcon
{
	public SyncErrorIcon(int width, int height, Color color, Color darkColor, Float opacity)
	{
		// 32 by 32 matches the extent of the path data below; width and height are the requested
		// size.
		super(32, 32, width, height, color, darkColor, opacity);
	}

	private Path2D arrowPath = new PathBuilder().parsePath("M 25,13 C 21.686291,13 19,10.313709 19,7 C 19,3.6862915 21.686291,1 25,1 C 28.313709,1 31,3.6862915 31,7 C 31,10.313709 28.313709,13 25,13 Z M 24,3 V 7 H 26 V 3 Z M 24,9 V 11 H 26 V 9 Z");
	private Path2D exclamationPath = new PathBuilder().parsePath("M 16 5 C 14.25396 5 12.608975 5.4185711 11.142578 6.1425781 L 12.630859 7.6308594 C 13.666615 7.2262014 14.80051 7 16 7 C 16.693772 7 17.36354 7.0800558 18.007812 7.2207031 A 7 7 0 0 1 18 7 A 7 7 0 0 1 18.236328 5.2285156 C 17.514035 5.0793018 16.766495 5 16 5 z M 6 11 L 1 16 L 5 16 C 5 22.075132 9.924868 27 16 27 C 17.743562 27 19.386725 26.583409 20.851562 25.861328 L 19.351562 24.375 C 18.320431 24.775399 17.192855 25 16 25 C 10.93739 25 7 21.06261 7 16 L 11 16 L 6 11 z M 26.773438 13.767578 A 7 7 0 0 1 25 14 A 7 7 0 0 1 24.777344 13.988281 C 24.918585 14.633826 25 15.304726 25 16 L 21 16 L 24.369141 19.369141 L 25.857422 20.857422 L 26 21 L 31 16 L 27 16 C 27 15.234993 26.922087 14.488568 26.773438 13.767578 z");
	
	@Override
	protected void paintShape(Graphics2D g2d)
	{
		// This colour is the same in light and dark mode.
		g2d.setColor(Color.decode("#cf5b56"));
		g2d.fill(arrowPath);

		// getColor supplies the mode-dependent colour for the arrows.
		g2d.setColor(getColor());
		g2d.fill(exclamationPath);
	}
}
