/*
 * A money discount that either subtracts a fixed sum or takes off a percentage. The Discount base
 * class holds its enabled state, type and percentage. Item uses it for price discounts and falls
 * back to DEFAULT_MONEY_DISCOUNT.
 */
package com.branolio.data;

import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;

import java.math.BigDecimal;

public class MoneyDiscount extends Discount {

    public static final MoneyDiscount DEFAULT_MONEY_DISCOUNT = new MoneyDiscount();

    private Money fixedValue;

    public MoneyDiscount() {
        this.fixedValue = new Money();
    }

    public MoneyDiscount(Boolean enabledState, Integer discountType, BigDecimal percentageValue, Money fixedValue) {
        super(enabledState, discountType, percentageValue);
        this.fixedValue = fixedValue;
    }

    public Money getFixedValue() {
        return this.fixedValue;
    }

    public void setFixedValue(Money fixedValue) {
        this.fixedValue = fixedValue;
    }

    /**
     * A FIXED discount subtracts the fixed value, and a currency mismatch returns the target
     * unchanged. Other types multiply by one minus the percentage, read as a fraction: 200 with
     * 0.15 gives 200 × 0.85 = 170.
     */
    public Money apply(Money target) {
        if (isEnabled()) {
            if (getDiscountType().equals(Discount.FIXED)) {
                try {
                    return target.subtract(this.fixedValue);
                } catch (MismatchedCurrenciesException e1) {
                    return target;
                }
            } else {
                BigDecimal value = new BigDecimal("1.00").subtract(this.percentageValue);
                return target.multiply(value);
            }
        } else {
            return target;
        }
    }

    @Override
    public String toString() {
        if (isEnabled()) {
            if (discountType.equals(Discount.PERCENTAGE)) {
                return super.toString();
            } else {
                return this.fixedValue.toString();
            }
        } else {
            return "-";
        }
    }
}
