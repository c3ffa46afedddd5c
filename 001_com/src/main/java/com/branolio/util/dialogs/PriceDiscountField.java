/*
 * Keeps a discount and an optional regular price, and rebuilds the link text whenever either one
 * changes. The discount is never null after construction, because setting null stores the default
 * instead. The PriceDiscount and MoneyDiscount accessors and setValue all delegate to the same two
 * fields, so each of these property names reads and writes the same state.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.MoneyDiscount;

import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Link label that shows the discount on a regular price and the discounted price. Clicking it
 * opens the discount editor. A new discount fires "moneyDiscount".
 */
public class PriceDiscountField extends JXLinkLabel {
	private MoneyDiscount discount;
	private Money regularPrice;

	public PriceDiscountField() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The cast expects the field to sit inside a Dialog. Under any other kind of
				// window, the cast throws ClassCastException.
				Dialog owner = (Dialog) SwingUtilities.getWindowAncestor(PriceDiscountField.this);
				DiscountDialog dialog = new DiscountDialog(owner, PriceDiscountField.this);
				dialog.pack();
				dialog.setLocationRelativeTo(owner);
				dialog.setVisible(true);
			}
		});
		// This must run before anything else calls updateText, because updateText dereferences the
		// discount. It also fires one change from null to the default.
		setDiscount(getDefaultPriceDiscount());
		setToolTipText(I18nSupport.getString("discount.action.edit"));
	}

	public MoneyDiscount getDefaultPriceDiscount() {
		return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
	}

	public MoneyDiscount getDiscount() {
		return discount;
	}

	/**
	 * Null stands for no discount.
	 */
	public void setDiscount(MoneyDiscount discount) {
		MoneyDiscount old = this.discount;
		// Replacing null with the default keeps updateText from dereferencing null.
		this.discount = discount != null ? discount : getDefaultPriceDiscount();
		updateText();
		// firePropertyChange sends nothing when the old and new values are equal and non-null, so
		// setting the same discount again is silent.
		firePropertyChange("moneyDiscount", old, this.discount);
	}

	public MoneyDiscount getPriceDiscount() {
		return getDiscount();
	}

	public void setPriceDiscount(MoneyDiscount discount) {
		setDiscount(discount);
	}

	public MoneyDiscount getMoneyDiscount() {
		return getDiscount();
	}

	public void setMoneyDiscount(MoneyDiscount discount) {
		setDiscount(discount);
	}

	public Money getRegularPrice() {
		return regularPrice;
	}

	public void setRegularPrice(Money regularPrice) {
		// A new price only refreshes the text. No property change is fired for it.
		this.regularPrice = regularPrice;
		updateText();
	}

	public void setValue(Money regularPrice) {
		setRegularPrice(regularPrice);
	}

	private void updateText() {
		if (discount.isEnabled()) {
			// With a price, the pattern receives the discount, the regular price and the
			// discounted price. Without a price, it receives only the discount.
			Object[] args = regularPrice != null
					? new Object[] { discount, regularPrice, discount.apply(regularPrice) }
					: new Object[] { discount };
			setText(I18nSupport.getStringWithFormat("discount.pattern.enabled", args));
		} else {
			// A disabled discount always shows this fixed text, whatever the price.
			setText(I18nSupport.getString("discount.pattern.disabled"));
		}
	}
}
