/*
 * Paints a stop symbol on a 32 by 32 design grid that ScaledShapeIcon scales to the requested
 * size: a square filled white, or dark gray in dark mode, then a circle path filled with the theme
 * colour.
 */
package com.branolio.common.swing;

import com.branolio.common.svg.PathBuilder;
import com.branolio.common.svg.ScaledShapeIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

public class StopIcon extends ScaledShapeIcon {

	private Path2D squarePath = new PathBuilder().parsePath("M 11,11 H 21 V 21 H 11 Z");
	private Path2D circlePath = new PathBuilder()
	.parsePath("M 16,2 C 8.2680135,2 2,8.2680135 2,16 C 2,23.731986 8.2680135,30 16,30 C 23.731986,30 30,23.731986 30,16 C 30,8.2680135 23.731986,2 16,2 Z M 11,11 H 21 V 21 H 11 Z");

	public StopIcon(int size, int colorThemeIndex, Color fg, Color bg, Float opacityRatio) {
		super(32, 32, size, colorThemeIndex, fg, bg, opacityRatio);
	}
	
	private Color pickSquareColor() {
		Color background = isDarkMode() ? Color.DARK_GRAY : Color.WHITE;
		
		return background;
	}

	@Override
	protected void paintShape(Graphics2D g) {
		// The square is painted first so the circle path, drawn second, lies on top of it.
		g.setColor(pickSquareColor());
		g.fill(squarePath);
		
		g.setColor(getColor());
		g.fill(circlePath);
	}

}
