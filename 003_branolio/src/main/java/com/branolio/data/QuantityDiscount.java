package com.branolio.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class inherits all attributes and behaviours of parent class
 * Discount. This class represents a quantity discount. This class also adds
 * the fixedValue attribute which is used when the discountType is "FIXED".
 *
 */
public class QuantityDiscount extends Discount {

	/**
	 * Default quantity discount
	 */
	public static final QuantityDiscount DEFAULT_QUANTITY_DISCOUNT = new QuantityDiscount();

	/**
	 * Attribute for fixed value when this discount is fixed
	 */
	private BigDecimal fixedValue;

	/**
	 * Simple empty constructor
	 */
	public QuantityDiscount() {
		// Starts at zero so a FIXED discount built this way subtracts nothing until a value is
		// set.
		this.fixedValue = new BigDecimal("0.00");
	}

	/**
	 * Complete constructor
	 */
	public QuantityDiscount(Boolean enabled, Integer discountType,
			BigDecimal percentageValue, BigDecimal fixedValue) {
		super(enabled, discountType, percentageValue);
		this.fixedValue = fixedValue;
	}

	/**
	 * Return the fixed value of this discount
	 * 
	 * @return the fixedValue
	 */
	public BigDecimal getFixedValue() {
		return this.fixedValue;
	}

	/**
	 * Sets the fixed value of this discount
	 * 
	 * @param fixedValue
	 *            the fixedValue to set
	 */
	public void setFixedValue(BigDecimal fixedValue) {
		this.fixedValue = fixedValue;
	}

	/**
	 * Apply this discount to a baseValue and return the resulting value.
	 */
	public BigDecimal apply(BigDecimal baseValue) {
		if (isEnabled()) {
			if (getDiscountType().equals(FIXED)) {
				// No lower bound is applied. A fixed value larger than baseValue gives a negative
				// result, e.g. 40.00 - 50.00 = -10.00.
				return baseValue.subtract(this.fixedValue);
			} else {
				// Every type other than FIXED is treated as a percentage given as a fraction. For
				// example, 200.00 with 0.15 gives 200.00 × 0.85 = 170.0000, and the scales add up.
				return baseValue.multiply(new BigDecimal("1.00")
						.subtract(this.percentageValue));
			}
		} else
			return baseValue;
	}

	/**
	 * Returns string representation of this quantity discount type and its
	 * respective value.
	 */
	@Override
	public String toString() {
		if (isEnabled()) {
			if (discountType.equals(PERCENTAGE))
				return super.toString();
			else
				return FORMAT.format(fixedValue);
		} else
			return "-";
	}

	/**
	 * Drops trailing zeros, so 5.50 prints as "5.5" and 5.00 as "5".
	 */
	private static NumberFormat FORMAT = new DecimalFormat("0.##");

}
