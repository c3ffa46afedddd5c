/*
 * Flat, icon-only button with no filled content area and a zero border, reporting itself as not
 * focus traversable.
 */
package com.branolio.common.swing.calendar;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

class NavButton extends JButton {

	public NavButton(Icon icon) {
		super(icon);
		setContentAreaFilled(false);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}

	@Override
	public boolean isFocusTraversable() {
		return false;
	}
}
