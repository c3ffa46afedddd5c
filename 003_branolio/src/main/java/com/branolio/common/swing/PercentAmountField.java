/*
 * An AmountField that stores a fraction but shows and edits it as a percentage, with a "%" label
 * after the field. setAmount multiplies by 100 by moving the decimal point two places right, and
 * getAmount divides by 100 by moving it back. So 0.125 shows as 12.50, and "12.50" reads back as
 * 0.1250.
 */
package com.branolio.common.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.JLabel;

public class PercentAmountField extends AmountField {
	protected JLabel percentLabel;

	public PercentAmountField() {
		this("#,###,##0.00");
	}

	public PercentAmountField(String mask) {
		// The superclass constructor calls the overridden setAmount, which moves the zero's point
		// as well. percentLabel is still null at that moment.
		super(new BigDecimal(0.0), mask);

		percentLabel = new JLabel("%");

		buildLayout();
	}

	private void buildLayout() {
		// Replaces the superclass's BorderLayout. Adding textField again places it under the new
		// GridBag constraints.
		setLayout(new GridBagLayout());

		add(textField,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
		// weightx 1.0 gives all spare width to the label's cell, so the field keeps its preferred
		// width. The label sits 5 pixels to the right of the field.
		add(percentLabel,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 0, 0), 0, 0));
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		percentLabel.setEnabled(enabled);
	}

	public void setAmount(BigDecimal amount) {
		// amount must not be null.
		super.setAmount(amount.movePointRight(2));
	}

	public BigDecimal getAmount() {
		return super.getAmount().movePointLeft(2);
	}
}
