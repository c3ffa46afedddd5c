/*
 * Holds a quantity discount, either a fixed amount or a percentage, and applies it to a quantity.
 * Instances are meant to be shared: valueOf returns an existing equal instance from a static
 * cache. For that reason equals and hashCode compare the BigDecimals by value, not by scale.
 */
package com.branolio.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuantityDiscount extends Discount {
  public static final QuantityDiscount DEFAULT_QUANTITY_DISCOUNT = new QuantityDiscount(false, FIXED, BigDecimal.ZERO, BigDecimal.ZERO);
  private BigDecimal fixedValue;

  /**
   * Grows by one entry for each distinct value set passed to valueOf, and lookups scan it with
   * equals.
   */
  private static final List<QuantityDiscount> cache = new ArrayList<>();
  
  /*
   * Returns a shared instance equal to the given values; new values are cached.
   */
  public static QuantityDiscount valueOf(boolean enabled, Integer discountType, BigDecimal percentageValue,
      BigDecimal fixedValue) {
    QuantityDiscount newItem = new QuantityDiscount(enabled, discountType, percentageValue, fixedValue);
    int existingIndex = cache.indexOf(newItem);
    if (existingIndex == -1) {
      cache.add(newItem);
      return newItem;
    } else {
      return cache.get(existingIndex);
    }
  }
  
  /**
   * For Hibernate, which sets the fields from the columns.
   */
  private QuantityDiscount() {
    this(false, FIXED, BigDecimal.ZERO, BigDecimal.ZERO);
  }

  private QuantityDiscount(boolean enabled, Integer discountType, BigDecimal percentageValue,
      BigDecimal fixedValue) {
    super(enabled, discountType, percentageValue);
    this.fixedValue = fixedValue;
  }

  public BigDecimal getFixedValue() {
    return fixedValue;
  }

  public BigDecimal apply(BigDecimal amount) {
    if (isEnabled()) {
      if (getDiscountType().equals(FIXED)) {
        return amount.subtract(fixedValue);
      } else {
        // percentageValue is a fraction. An amount of 20 with 0.1 gives 20 × 0.9 = 18.0, and a
        // fixed value of 2 gives 18.
        return amount.multiply(BigDecimal.ONE.subtract(percentageValue));
      }
    } else {
      return amount;
    }
  }

  @Override
  public String toString() {
    if (isEnabled()) {
      return discountType.equals(PERCENTAGE) ? super.toString() : FORMAT.format(fixedValue);
    } else {
      return "-"; //$NON-NLS-1$
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    QuantityDiscount other = (QuantityDiscount) o;

    // compareTo treats 0.1 and 0.10 as equal, which cache lookups rely on.
    return discountType.equals(other.getDiscountType()) &&
        percentageValue.compareTo(other.getPercentageValue()) == 0 &&
        fixedValue.compareTo(other.getFixedValue()) == 0 &&
        enabled == other.isEnabled();
  }

  @Override
  public int hashCode() {
    return Objects.hash(discountType, normalized(percentageValue), normalized(fixedValue), enabled);
  }

  private static BigDecimal normalized(BigDecimal value) {
    if (value == null) {
      return null;
    }
    // Zero of any scale maps to BigDecimal.ZERO, and other values lose trailing zeros. So 0.10 and
    // 0.1 hash alike, as equals requires.
    return value.signum() == 0 ? BigDecimal.ZERO : value.stripTrailingZeros();
  }

  /**
   * Prints fixed values with at most two decimals, so 2.50 prints as 2.5.
   */
  private static NumberFormat FORMAT = new DecimalFormat("0.##"); //$NON-NLS-1$
}
