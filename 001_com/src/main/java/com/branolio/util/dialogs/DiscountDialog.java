/*
 * Discount dialog whose fixed amount is edited in a MoneyField; confirming writes a MoneyDiscount
 * built from the radios, percentage and amount back to the target PriceDiscountField.
 */
package com.branolio.util.dialogs;

import com.branolio.common.money.Money;
import com.branolio.data.Discount;
import com.branolio.data.MoneyDiscount;

import java.awt.Dialog;
import java.math.BigDecimal;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class DiscountDialog extends DiscountDialog2
{
	private PriceDiscountField target;

	public DiscountDialog(final Dialog parent, final PriceDiscountField target)
	{
		super(parent, target.getDiscount());
		this.target = target;
		
		getAmountPanel().setMoney(target.getDiscount().getFixedValue());
	}
	
	@Override
	protected void doInputAction()
	{
		// Choosing None only clears enabled; the type then falls back to percentage, and both
		// values are still passed.
		final Integer type = fixedRadio.isSelected() ? Discount.FIXED : Discount.PERCENTAGE;
		final boolean enabled = !noneRadio.isSelected();
		final BigDecimal value = percentageField.getAmount();
		final Money fixedValue = getAmountPanel().getMoney();
		
		target.setDiscount(MoneyDiscount.valueOf(enabled, type, value, fixedValue));
	}

	@Override
	protected JComponent createFixedEditor()
	{
		return new MoneyField();
	}
	
	private MoneyField getAmountPanel()
	{
		// Relies on fixedEditor holding the MoneyField that createFixedEditor returned.
		return (MoneyField)fixedEditor;
	}
}
