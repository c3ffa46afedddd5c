/*
 * Border that fills its insets with one color shared by all instances. The color is static and
 * derived from the look-and-feel "control" color: shaded in light mode and tinted in dark mode. It
 * is computed at the first construction and again on every setDark call.
 */
package com.branolio.common.swing;

import com.formdev.flatlaf.util.ColorFunctions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

@SuppressWarnings("serial")
public class SolidBorder extends AbstractBorder {

	private static boolean dark = false;
	private static Color borderColor = null;

	private Insets insets;

	public SolidBorder(int top, int left, int bottom, int right) {
		insets = new Insets(top, left, bottom, right);
		// Computed lazily only once. Later look-and-feel changes take effect only when setDark is
		// called again.
		if(borderColor == null) {
			setDark(dark);
		}
	}

	public Insets getBorderInsets(Component c) {
		return insets;
	}

	/**
	 * Paint the border for the specified component with the specified position and size. width - the width of the painted border height - the height of the painted border
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		// Translating lets the rectangles use border-relative coordinates. Translating back and
		// restoring the old color keeps later painting on the same Graphics unaffected.
		g.translate(x, y);

		g.setColor(getBorderColor());
		// TOP
		g.fillRect(0, 0, width - insets.right, insets.top);
		// LEFT
		g.fillRect(0, insets.top, insets.left, height - insets.top);
		// BOTTOM
		g.fillRect(insets.left, height - insets.bottom, width - insets.left, insets.bottom);
		// RIGHT
		g.fillRect(width - insets.right, 0, insets.right, height - insets.bottom);

		g.translate(-x, -y);
		g.setColor(oldColor);
	}

	public static boolean isDark() {
		return dark;
	}

	public static void setDark(boolean dark) {
		SolidBorder.dark = dark;
		if (dark) {
			borderColor = getTintedControlColor();
		} else {
			borderColor = getShadedControlColor();
		}
	}

	public static Color getShadedControlColor() {
		// Mixes the control color 10% toward black; getTintedControlColor mixes it 19% toward
		// white.
		return ColorFunctions.shade(UIManager.getColor("control"), .1f);
	}

	public static Color getTintedControlColor() {
		return ColorFunctions.tint(UIManager.getColor("control"), .19f);
	}
	
	public static Color getBorderColor() {
		return borderColor;
	}
}
