/*
 * Discount dialog variant whose fixed-value editor is an amount field followed by a unit label
 * reading units or hours. The constructor uses the amount field and label created by
 * createFixedEditor, so that method must have run during the superclass constructor. doInputAction
 * reads the radio buttons and both amounts and hands the owner a new QuantityDiscount.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.AmountField;
import com.branolio.data.Discount;
import com.branolio.data.QuantityDiscount;
import com.branolio.data.QuantityType;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QuantityDiscountDialog extends DiscountDialog2 {
	private AmountField amountField;
	private QuantityDiscountLabel owner;
	private JLabel unitLabel;

	public QuantityDiscountDialog(Dialog dialog, QuantityDiscountLabel owner, QuantityType quantityType) {
		super(dialog, owner.getDiscount());
		this.owner = owner;
		unitLabel.setText(I18nSupport.getString("measure.units"));
		if (quantityType.equals(QuantityType.HOUR))
			unitLabel.setText(I18nSupport.getString("measure.hours"));
		this.getAmountField().setAmount(owner.getDiscount().getFixedValue());
	}
	
	@Override
	protected void doInputAction() {
		// Any choice other than the fixed radio maps to PERCENTAGE, and both amounts are passed
		// whichever type is chosen; the none radio only clears enable.
		Integer discountType = this.fixedRadio.isSelected() ? Discount.FIXED : Discount.PERCENTAGE;
		boolean enable = !this.noneRadio.isSelected();
		BigDecimal percentageValue = this.percentageField.getAmount();
		BigDecimal fixedValue = this.getAmountField().getAmount();
		
		this.owner.setDiscount(QuantityDiscount.valueOf(enable, discountType, 
				percentageValue, fixedValue));
	}
	
	@Override
	protected JComponent createFixedEditor() {
		amountField = new AmountField();
		unitLabel = new JLabel();
		// Forwards focus and enabled state to the amount field and unit label, so calling these on
		// the panel reaches its children.
		JPanel panel = new JPanel() {
			@Override
			public void requestFocus() {
				amountField.requestFocus();
			}
			
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				amountField.setEnabled(enabled);
				unitLabel.setEnabled(enabled);
			}
		};
		panel.setLayout(new GridBagLayout());
		panel.add(amountField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(unitLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0), 0, 0));
		return panel;
	}

	private AmountField getAmountField() {
		return amountField;
	}
}
