/*
 * Places components by string constraint: "Title" goes in row 0, stretched horizontally with
 * 10-pixel vertical gaps, and "Month" goes in row 1, filling both ways and taking all extra space
 * through weight 1. Any other constraint is ignored, and a null constraint throws when equals is
 * called on it.
 */
package com.branolio.common.swing.calendar;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

class TitleMonthLayout extends GridBagLayout {

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints.equals("Title"))
			super.addLayoutComponent(comp, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
		if (constraints.equals("Month"))
			super.addLayoutComponent(comp, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	}
}
