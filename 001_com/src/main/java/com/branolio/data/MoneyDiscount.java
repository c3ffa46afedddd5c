package com.branolio.data;

import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A money discount.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class MoneyDiscount extends Discount
{
	/**
	 * The default money discount.
	 */
	public static final MoneyDiscount DEFAULT_MONEY_DISCOUNT = new MoneyDiscount(false, Discount.FIXED, BigDecimal.ZERO, Money.valueOf());

	/**
	 * The fixed value.
	 */
	private Money fixedValue;

	/**
	 * A money discount cache.
	 */
	private static final List<MoneyDiscount> cache = new ArrayList<>();

	/**
	 * Tries to find the money discount in a cache of created instances of
	 * this class. If no instance is found in the cache, a new instance is
	 * created and put into the cache.
	 *
	 * @param enabled       <code>true</code> if the discount is enabled;
	 *                      <code>false</code> otherwise.
	 * @param discountType  The discount type, either be percentage or fixed
	 *                      value.
	 * @param percentageValue The percentageValue.
	 * @param fixedValue The fixed value.
	 * @return A money discount instance.
	 */
	public static synchronized MoneyDiscount
	valueOf(boolean enabled, Integer discountType, BigDecimal percentageValue, Money fixedValue)
	{
		// Try to get one from the cache
		MoneyDiscount discount = new MoneyDiscount(enabled, discountType, percentageValue, fixedValue);

		// indexOf relies on equals, which compares percentages with compareTo. So 0.1 and 0.10 map
		// to the same cached instance. Each distinct combination stays in the static list for the
		// life of the class.
		int index = cache.indexOf(discount);
		if (index == -1)
		{
			// Unfortunately, we didn't find it.
			// Let's add ours to the cache
			cache.add(discount);
			// The first instance created for a set of values is the one every later call with
			// equal values gets back.
			return discount;
		}

		// Excellent, we did find it
		discount = cache.get(index);
		return discount;
	}

	/**
	 * Constructor.
	 *
	 * @param enabled       <code>true</code> if the discount is enabled;
	 *                      <code>false</code> otherwise.
	 * @param discountType  The discount type, either be percentage or fixed
	 *                      value.
	 * @param percentageValue The percentage value.
	 * @param fixedValue    The fixed value.
	 */
	/**
	 * For Hibernate, which sets the fields from the columns.
	 */
	private MoneyDiscount() {
		this(false, Discount.FIXED, BigDecimal.ZERO, Money.valueOf());
	}

	private MoneyDiscount(boolean enabled, Integer discountType, BigDecimal percentageValue, Money fixedValue)
	{
		super(enabled, discountType, percentageValue);

		// fixedValue must be non-null, because equals, hashCode users and toString call methods on
		// it.
		this.fixedValue = fixedValue;
	}

	/**
	 * Gets the fixed value.
	 *
	 * @return The fixed value.
	 */
	public Money getFixedValue()
	{
		return fixedValue;
	}

	/**
	 * Applies this discount to the money.
	 *
	 * @param money The money to apply the discount to.
	 * @return The money with the discount applied.
	 */
	public Money apply(Money money)
	{
		// The percentage is used as a fraction: 0.15 multiplies the money by 0.85. A fifteen
		// percent discount must therefore be stored as 0.15, not 15. The fixed branch applies no
		// floor, so a fixed value larger than the money gives whatever subtract returns.
		if (isEnabled())
		{
			// The discount is enabled
			if (getDiscountType().equals(FIXED))
				// Apply the fixed value
				try
				{
					return money.subtract(fixedValue);
				}
				catch (MismatchedCurrenciesException e)
				{
					// On mismatched currencies, leave the money undiscounted
					return money;
				}
			else
				// Apply the percentage value
				return money.multiply(BigDecimal.ONE.subtract(percentageValue));
		}
		else
			// The discount is disabled
			return money;
	}

	/**
	 * @see Discount#toString()
	 */
	@Override
	public String toString()
	{
		// A disabled discount prints "-" whatever its values are.
		if (isEnabled())
			if (discountType.equals(PERCENTAGE))
				// This is a percentage discount.
				// Return the percentage value in text format.
				return super.toString();
			else
				// This is a fixed value discount.
				// Return the fixed value in text format.
				return fixedValue.toString();
		else
			// Undefined discount
			return "-";
	}

	/**
	 * @see Discount#equals(Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		MoneyDiscount that = (MoneyDiscount)obj;
		// compareTo ignores scale, so 0.5 equals 0.50. percentageValue and fixedValue must be
		// non-null on both sides.
		return discountType.equals(that.getDiscountType()) &&
				(percentageValue.compareTo(that.getPercentageValue()) == 0) &&
				(fixedValue.equals(that.getFixedValue())) &&
				(enabled == that.isEnabled());
	}

	/**
	 * @see Discount#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Built from the same four fields that equals compares.
		return Objects.hash(discountType, percentageValue.stripTrailingZeros(), fixedValue, enabled);
	}
}
