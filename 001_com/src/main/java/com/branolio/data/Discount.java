/*
 * Base holder for a discount's enabled flag, a type code (FIXED or PERCENTAGE) and a percentage
 * value. toString prints only that value.
 */
package com.branolio.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class Discount {

    public static final Integer FIXED = 0;

    public static final Integer PERCENTAGE = 1;

    protected boolean enabled;

    protected Integer discountType;

    protected BigDecimal percentageValue;

    protected Discount(boolean enabled, Integer discountType, BigDecimal percentageValue) {
        this.enabled = enabled;
        this.discountType = discountType;
        this.percentageValue = percentageValue;
    }

    /**
     * A new discount is disabled, of PERCENTAGE type, with value zero.
     */
    protected Discount() {
        this(false, PERCENTAGE, BigDecimal.ZERO);
    }

    public Integer getDiscountType() {
        return discountType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BigDecimal getPercentageValue() {
        return percentageValue;
    }

    @Override
    public String toString() {
        // The percent format multiplies by 100, so a value of 0.125 prints as "12.5%";
        // discountType is not consulted.
        return PERCENT_FORMAT.format(getPercentageValue());
    }

    private static NumberFormat PERCENT_FORMAT = new DecimalFormat("0.##%");
}
