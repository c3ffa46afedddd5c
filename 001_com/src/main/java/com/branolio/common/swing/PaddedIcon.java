/*
 * Reports a fixed size and paints the wrapped icon centred in it. A 16 px icon in a 24 px box is
 * offset by 4, and a larger icon gets a negative offset.
 */
package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class PaddedIcon implements Icon {
	private Icon icon;
	private int height;
	private int width;

	public PaddedIcon(Icon icon, int width, int height) {
		this.icon = icon;
		this.height = height;
		this.width = width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int x_ = (width - icon.getIconWidth()) / 2;
		int y_ = (height - icon.getIconHeight()) / 2;

		icon.paintIcon(c, g, x + x_, y + y_);
	}

}
