/*
 * Abstract discount settings: an enabled flag, a type (FIXED or PERCENTAGE) and a percentage
 * value, defaulting to disabled, PERCENTAGE and 0.00. toString renders only the percentage value,
 * whatever the type.
 */
package com.branolio.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class Discount {
	
	protected Boolean enabled;
	protected Integer discountType;
	protected BigDecimal percentageValue;
	
	/**
	 * These are distinct boxed instances, so compare discountType with equals rather than ==.
	 */
	public static final Integer FIXED = new Integer(0);
	public static final Integer PERCENTAGE = new Integer(1);
	
	protected Discount(Boolean enabled, Integer discountType, BigDecimal percentageValue) {
		this.enabled = enabled;
		this.discountType = discountType;
		this.percentageValue = percentageValue;
	}
	
	protected Discount() {
		this(Boolean.FALSE, PERCENTAGE, new BigDecimal("0.00"));
	}
	
	public Integer getDiscountType() {
		return discountType;
	}
	
	public void setDiscountType(Integer discountType) {
		this.discountType = discountType;
	}
	
	public Boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(Boolean enable) {
		this.enabled = enable;
	}
	
	public BigDecimal getPercentageValue() {
		return percentageValue;
	}
	
	public void setPercentageValue(BigDecimal percentageValue) {
		this.percentageValue = percentageValue;
	}

	@Override
	public String toString() {
		return PERCENT_FORMAT.format(getPercentageValue());
	}
	
	/**
	 * DecimalFormat's % suffix multiplies by 100, so the value is a fraction: 0.15 prints as 15%
	 * and 0.125 as 12.5%.
	 */
	private static NumberFormat PERCENT_FORMAT = new DecimalFormat("0.##%");
}
