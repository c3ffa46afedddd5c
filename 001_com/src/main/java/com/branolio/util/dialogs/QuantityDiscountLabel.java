/*
 * Clickable link label that shows a quantity discount and, when an amount is set, the amount
 * before and after the discount. A click opens a QuantityDiscountDialog that is handed this label
 * and its current type. setDiscount fires a "quantityDiscount" property change so other components
 * can follow edits. Every setter reruns updateText, so the text tracks the current discount,
 * amount and type.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.QuantityDiscount;
import com.branolio.data.QuantityType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class QuantityDiscountLabel extends JXLinkLabel {
    private QuantityDiscount discount;

    private BigDecimal amount;

    private QuantityType type;

    public QuantityDiscountLabel(QuantityType type) {
        this.type = type;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The label must sit inside a JDialog, because its window ancestor is cast to one
                // and used as the dialog owner.
                JDialog owner = (JDialog) SwingUtilities.getWindowAncestor(QuantityDiscountLabel.this);
                QuantityDiscountDialog dialog = new QuantityDiscountDialog(owner, QuantityDiscountLabel.this,
                        QuantityDiscountLabel.this.type);
                dialog.pack();
                dialog.setLocationRelativeTo(owner);
                dialog.setVisible(true);
            }
        });
        // Gives updateText a discount to read from the start.
        setDiscount(QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT);
        setToolTipText(I18nSupport.getString("discount.action.edit"));
    }

    public void setType(QuantityType type) {
        this.type = type;
        updateText();
    }

    public QuantityType getType() {
        return type;
    }

    public QuantityDiscount getDiscount() {
        return discount;
    }

    public void setDiscount(QuantityDiscount quantityDiscount) {
        QuantityDiscount oldValue = this.discount;
        this.discount = quantityDiscount;
        updateText();
        // Fired after the text update. As with any Swing property change, no event is sent when
        // the old and new values are equal and non-null.
        firePropertyChange("quantityDiscount", oldValue, this.discount);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        updateText();
    }

    private void updateText() {
        if (discount.isEnabled()) {
            String text = null;
            // With an amount, the pattern gets three arguments: the discount, the amount and
            // discount.apply(amount). Without one, it gets only the discount.
            if (amount != null) {
                text = com.branolio.common.I18nSupport.getStringWithFormat("discount.pattern.enabled",
                        new Object[] { discount, amount, discount.apply(amount) });
            } else {
                text = com.branolio.common.I18nSupport.getStringWithFormat("discount.pattern.enabled",
                        new Object[] { discount });
            }
            setText(text);
        } else {
            setText(com.branolio.common.I18nSupport.getString("discount.pattern.disabled"));
        }
    }
}
