/*
 * Icon that paints nothing and only reserves its width and height, 16 by 16 by default.
 */
package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class SpacerIcon implements Icon {

	private int width;
	private int height;

	public SpacerIcon() {
		this(16, 16);
	}

	public SpacerIcon(int width, int height) {
		this.width = width;
		this.height = height;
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
		//Spacer icon does not paint anything
	}
}
