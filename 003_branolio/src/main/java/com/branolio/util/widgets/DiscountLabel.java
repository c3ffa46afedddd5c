/*
 * A clickable label that shows a MoneyDiscount and opens a MoneyDiscountDialog on itself when
 * clicked. setDiscount and setAmount both rebuild the text; setDiscount also fires a moneyDiscount
 * property change, so listeners see edits made through the dialog.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.MoneyDiscount;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A label that is used to display and edit a {@link MoneyDiscount}.
 */
public class DiscountLabel extends JXLinkLabel {
	private MoneyDiscount discount;
	private Money amount;
	
	public DiscountLabel() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// show moneydiscount dialog
				JDialog parent = (JDialog) SwingUtilities.getWindowAncestor(DiscountLabel.this);
				// Precondition: the label's window ancestor must be a JDialog, or the cast above
				// throws ClassCastException.
				MoneyDiscountDialog dlg = new MoneyDiscountDialog(parent, DiscountLabel.this);
				dlg.pack();
				dlg.setLocationRelativeTo(parent);
				dlg.setVisible(true);
			}
		});
		// Gives discount a value before any text update, since updateText dereferences it.
		setDiscount(MoneyDiscount.DEFAULT_MONEY_DISCOUNT);
		setToolTipText(I18nSupport.getString("discount.action.edit"));
	}
	
	public MoneyDiscount getDiscount() {
		return discount;
	}

	public void setDiscount(MoneyDiscount discount) {
		MoneyDiscount old = this.discount;
		this.discount = discount;
		updateText();
		firePropertyChange("moneyDiscount", old, this.discount);
	}

	public Money getAmount() {
		return amount;
	}

	public void setAmount(Money amount) {
		this.amount = amount;
		updateText();
	}

	private void updateText() {
		if (discount.isEnabled()) {
			Object args[] = null;
			// Without an amount only the discount is formatted; with one, the pattern also gets
			// the base amount and the result of applying the discount to it.
			if (amount != null) {
				args = new Object[] { discount, amount, discount.apply(amount) };
			} else {
				args = new Object[] { discount };
			}
			setText(I18nSupport.getStringWithFormat("discount.pattern.enabled", args));
		} else {
			setText(I18nSupport.getString("discount.pattern.disabled"));
		}
	}
}
