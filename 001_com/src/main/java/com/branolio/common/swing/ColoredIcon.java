/*
 * Base for fixed-size icons whose paint color follows one dark-mode flag shared by every instance.
 * Subclasses call getColor while painting, which picks the dark or light color and falls back to
 * the class default when that color is null.
 */
package com.branolio.common.swing;

import java.awt.Color;

import javax.swing.Icon;

public abstract class ColoredIcon implements Icon {

	public static final Color DEFAULT_COLOR = Color.DARK_GRAY;
	public static final Color DEFAULT_DARK_COLOR = Color.LIGHT_GRAY;

	protected Color color;
	protected Color darkColor;

	private static boolean darkMode = false;

	protected final int width;
	protected final int height;

	public ColoredIcon(int width, int height) {
		this(width, height, null, null);
	}

	public ColoredIcon(int width, int height, Color color, Color darkColor) {
		this.width = width;
		this.height = height;
		this.color = color;
		this.darkColor = darkColor;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	public Color getColor() {
		// Example: in dark mode with darkColor null, LIGHT_GRAY is returned even when color is
		// set.
		return isDarkMode() ? (darkColor != null ? darkColor : DEFAULT_DARK_COLOR) : (color != null ? color : DEFAULT_COLOR);
	}

	public static boolean isDarkMode() {
		return darkMode;
	}

	public static void setDarkMode(boolean darkMode) {
		ColoredIcon.darkMode = darkMode;
	}

}
