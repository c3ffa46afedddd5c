/*
 * Specialises DiscountDialog so that the fixed discount is a Money amount with a currency.
 * createFixedField supplies a MoneyField as the fixed input, and the constructor loads the
 * holder's current fixed value into it. doInputAction then builds a MoneyDiscount from all the
 * controls and stores it back on the DiscountLabel.
 */
package com.branolio.util.widgets;

import com.branolio.common.money.Money;
import com.branolio.data.Discount;
import com.branolio.data.MoneyDiscount;

import java.awt.Dialog;
import java.math.BigDecimal;

import javax.swing.JComponent;

/**
 * 
 * A <code>DiscountDialog</code> to edit <code>MoneyDiscount</code> values.
 * 
 * @see DiscountDialog
 * @see MoneyDiscount
 *
 */
public class MoneyDiscountDialog extends DiscountDialog {
    
    private DiscountLabel holder;

    /**
     * Creates a new <code>MoneyDiscountDialog</code> instance.
     * 
     * @param parent the parent <code>Dialog</code>
     * @param holder the <code>DiscountLabel</code> holding the value
     */
    public MoneyDiscountDialog(Dialog parent, DiscountLabel holder) {
        super(parent, holder.getDiscount());
        this.holder = holder;

        // This runs after super has returned, because getMoneyField casts fixedField, which must
        // already hold the MoneyField made by createFixedField.
        getMoneyField().setMoney(holder.getDiscount().getFixedValue());
    }
    
    @Override
    protected void doInputAction() {
        // The discount is disabled only when the none option is selected. Both the percentage and
        // the money value are always passed on, whichever type is chosen.
        Integer type = fixedRadio.isSelected() ? Discount.FIXED : Discount.PERCENTAGE;
        Boolean enabled = noneRadio.isSelected() ? Boolean.FALSE : Boolean.TRUE;
        BigDecimal percentage = percentageField.getAmount();
        Money fixedValue = getMoneyField().getMoney();
        MoneyDiscount discount = MoneyDiscount.valueOf(
                enabled, type, percentage, fixedValue);
        holder.setDiscount(discount);
    }

    @Override
    protected JComponent createFixedField() {
        return new MoneyField();
    }
    
    private MoneyField getMoneyField() {
        return (MoneyField)fixedField;
    }    
}
