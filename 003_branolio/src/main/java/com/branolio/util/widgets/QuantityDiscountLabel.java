/*
 * Clickable label showing a QuantityDiscount and, when an amount is set, that amount with the
 * discount applied. A click opens a QuantityDiscountDialog and hands it this label as the holder.
 * setDiscount refreshes the text and fires a "quantityDiscount" property change, while setAmount
 * and setQuantityType only refresh the text.
 */
package com.branolio.util.widgets;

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
    private QuantityType quantityType;
    
    public QuantityDiscountLabel(QuantityType quantityType) {        
        this.quantityType = quantityType;
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The label must sit inside a JDialog, since its window ancestor is cast to one.
                // The quantity type passed to the dialog is the one current at click time.
                JDialog parentDialog = (JDialog)SwingUtilities.getWindowAncestor(QuantityDiscountLabel.this);
                QuantityDiscountDialog dialog = new QuantityDiscountDialog(parentDialog, QuantityDiscountLabel.this, QuantityDiscountLabel.this.quantityType);
                dialog.pack();
                dialog.setLocationRelativeTo(parentDialog);
                dialog.setVisible(true);
            }
        });
        // A discount is set before any text is built, since updateText reads it unconditionally.
        setDiscount(QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT);        
       
        setToolTipText(I18nSupport.getString("discount.action.edit"));
    }

    public void setQuantityType(QuantityType type) {
        this.quantityType = type;
        updateText();
    }
    
    public QuantityType getQuantityType() {
        return quantityType;
    }
    
    public QuantityDiscount getDiscount() {
        return discount;
    }

    public void setDiscount(QuantityDiscount discount) {
        QuantityDiscount oldValue = this.discount;
        this.discount = discount;
        updateText();
        firePropertyChange("quantityDiscount", oldValue, this.discount);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal charge) {
        this.amount = charge;
        updateText();
    }

    private void updateText() {
        if (discount.isEnabled()) {
            String text = null;
            Object[] arguments = null;
            if (amount != null) {
                // With an amount, the pattern receives the discount, the amount and the result of
                // discount.apply(amount); without one it receives only the discount.
                arguments = new Object[]{discount, amount, discount.apply(amount)};
            } else {
                arguments = new Object[]{discount};
            }
            setText(I18nSupport.getStringWithFormat("discount.pattern.enabled", arguments));
        } else {
            setText(I18nSupport.getString("discount.pattern.disabled"));
        }
    }
}
