package com.branolio.common.money;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

/**
 * Arithmetic returns new objects. Ordering is by currency code first and amount second.
 */
public class Money
		implements Comparable<Money>
{
	/**
	 * getDefaultCurrency returns the default Currency object
	 *
	 * Returns the default Currency object.  The default Currency is determined
	 * when the class is loaded from the current region/country code of
	 * the system.
	 *
	 * @see java.util.Locale
	 *
	 * @return the default Currency object
	 */
	@Getter @Setter
	private static Currency defaultCurrency = Currency.getInstance(Locale.getDefault());

	/**
	 * getCurrencyList returns a list of java.util.Currency supported objects.  The
	 * currencyList is a preference and has no effect on functionality.  The list is
	 * returned unsorted.
	 *
	 * @return a List of Currency objects
	 */
	@Getter @Setter
	private static List<Currency> currencyList = Arrays.asList(defaultCurrency);

	/**
	 * getDefaultMinimumFractionDigits returns the default minimum fraction
	 * digits used when formatting a Money object.
	 *
	 * @see java.text.DecimalFormat
	 * @return the default Java-wide minimum fraction digits, a preference.
	 */
	@Getter @Setter
	private static int defaultMinimumFractionDigits =
			DecimalFormat.getCurrencyInstance().getMinimumFractionDigits();

	/**
	 * getDefaultMaximumFractionDigits returns the default maximum fraction
	 * digits used when formatting a Money object.
	 *
	 * @see java.text.DecimalFormat
	 * @return the default Java-wide maximum fraction digits, a preference.
	 */
	@Getter @Setter
	private static int defaultMaximumFractionDigits =
			DecimalFormat.getCurrencyInstance().getMaximumFractionDigits();



	/**
	 * Several methods call doubleValue or compareTo on amount, so they need it non-null. multiply
	 * with a null factor leaves it null.
	 */
	@Getter private BigDecimal amount = null;
	@Getter	private Currency currency = null;

	/**
	 * Copied from the static defaults when the object is built, so later changes to the defaults
	 * leave existing objects unchanged.
	 */
	@Getter @Setter private int minimumFractionDigits;
	@Getter @Setter private int maximumFractionDigits;


	/**
	 * Constructor for creating the default currency object representing
	 * the default currency according to the region/country code of the
	 * system.
	 * <br><br> The default amount is 0.00.
	 *
	 * @see #getDefaultCurrency()
	 */
	public Money()
	{
		// Reads defaultCurrency at call time, so setDefaultCurrency affects only objects created
		// afterwards.
		this(defaultCurrency);
	}

	/**
	 * Constructor for creating a specific currency object
	 * <br><br> The default amount is 0.00.
	 *
	 * @param currency the currency object
	 */
	public Money(Currency currency)
	{
		// Zero with scale 1. isZero compares by value, so 0.0, 0 and 0.00 all count as zero.
		this(new BigDecimal("0.0"), currency);
	}

	/**
	 * Constructor for creating a Money object with the default
	 * Currency object
	 *
	 * @param amount the amount of money
	 */
	public Money(BigDecimal amount)
	{
		this(amount, defaultCurrency);
	}

	/**
	 * Constructor for creating a specific Money object
	 *
	 * @param amount the amount of money
	 * @param currency the Currency
	 */
	public Money(BigDecimal amount, Currency currency)
	{
		this.amount = amount;
		this.currency = currency;

		minimumFractionDigits = defaultMinimumFractionDigits;
		maximumFractionDigits = defaultMaximumFractionDigits;
	}



	//Getters and Setters

	/**
	 * Sets the amount
	 *
	 * @param amount the amount of money
	 */
	void setAmount(BigDecimal amount)
	{
		this.amount = amount;
	}

	/**
	 * Sets the currency
	 *
	 * @param currency the Currency object
	 */
	void setCurrency(Currency currency)
	{
		// A null currency is ignored and the previous one is kept.
		if (currency!=null)
		{
			this.currency = currency;
		}
	}

	/**
	 *
	 * <code>exchange(Currency a, BigDecimal rate)</code> returns a copy of the
	 * Money object with the specified currency and adjusted amount.  This is a
	 * simple conversion given a specific Currency to exchange to and the rate
	 * of exchange.
	 *
	 * e.g.
	 * <br>Money usd = new Money(new BigDecimal("100.0"), Currency.getInstance("USD"));
	 * <br>BigDecimal exchangeFactor = new BigDecimal("0.35");
	 *
	 * // USD 100 --> EUR 35
	 * <br>Money exchangedMoney = usd.exchange(Currency.getInstance("EUR"), exchangeFactor);
	 * <br>System.out.println(exchangedMoney);
	 * <br>
	 * <br>prints "EUR 35"
	 *
	 * @param a the Currency to exchange to
	 * @param rate the rate to exchange the current Money amount
	 * @return a Money instance of <code>a</code> currency
	 */
	public Money exchange(Currency a, BigDecimal rate)
	{
		// Goes through multiply(BigDecimal), so the result is rounded half up to 2 decimals. For
		// example, 100.0 × 0.35 = 35.000 becomes 35.00. Fraction digits return to the static
		// defaults.
		return new Money(amount, a).multiply(rate);
	}

	/**
	 * <code>add</code> adds the amount of another Money object to this one and returns
	 * a new Money object -- the original Money object is not changed.<br><br>
	 *
	 * All Money objects must be of the same currency, otherwise a MismatchedCurrenciesException
	 * is thrown.<br><br>
	 *
	 * To sum Money objects with various currencies, use exchange to convert to the necessary
	 * currency first, or use MoneyBag:<br><br>
	 *
	 * <code>
	 * Money usd = new Money(new BigDecimal("100.0"), Currency.getInstance("USD"));<br>
	 * Money eur = new Money(new BigDecimal("13.95"), Currency.getInstance("EUR"));<br><br>
	 *
	 * usd.add(eur); // Mismatch Currencies Exception
	 * </code>
	 *
	 * @param money the Money object to add to current Money object
	 * @return a Money of the same type as <code>(Money) this</code> with the added amount
	 * @throws MismatchedCurrenciesException if the currencies do not match
	 * @see #exchange(Currency, BigDecimal)
	 */
	public Money add(Money money)
			throws MismatchedCurrenciesException
	{
		// A null argument throws MismatchedCurrenciesException rather than NullPointerException.
		// This object's currency must be non-null for the equals call.
		if (money==null ||
				!currency.equals(money.getCurrency()))
		{
			throw new MismatchedCurrenciesException("Cannot add " + this + " to " + money);
		}

		Currency curr = null;
		BigDecimal amt = null;

		if (currency != null)
		{
			curr = currency;
			amt = amount.add(money.getAmount());
		}

		// The new object takes the default fraction digits, not this object's.
		return new Money(amt, curr);
	}

	/**
	 * subtract subtracts the amount of another Money object.  The object can
	 * be either a positive or negative amount.  See add(Money money) for more
	 * details and examples.
	 *
	 * @see #add(Money money)
	 * @param money the Money object to subtract
	 * @return the Money object with the subtracted amount
	 * @throws MismatchedCurrenciesException if the currencies do not match
	 */
	public Money subtract(Money money)
			throws MismatchedCurrenciesException
	{
		if (money==null ||
				!currency.equals(money.getCurrency()))
		{
			throw new MismatchedCurrenciesException("Cannot add " + this + " to " + money);
		}

		Currency a = null;
		BigDecimal total = null;

		if (currency != null)
		{
			a = currency;
			total = amount.subtract(money.getAmount());
		}

		return new Money(total, a);
	}

	/**
	 * multiply multiplies the internal amount by a multiple (e.g. to double the
	 * amount of Money)
	 *
	 * @param multiple a multiplier
	 * @param scale the number of fractional digits
	 * @return a Money object
	 */
	public Money multiply(BigDecimal multiple, int scale)
	{
		BigDecimal result = null;

		if (amount != null && multiple != null)
		{
			// HALF_UP at the given scale. For example, 45.12 × 5.0 = 225.600 becomes 225.60, and
			// 0.125 becomes 0.13 at scale 2. If either operand is null, the result's amount is
			// null.
			result = amount.multiply(multiple).setScale(scale, java.math.BigDecimal.ROUND_HALF_UP);
		}

		return new Money(result, currency);
	}

	/**
	 * multiply multiplies the internal amount by a specified factor, which is a
	 * BigDecimal.  The product is rounded to 2 digits following the
	 * decimal.
	 *
	 * e.g.
	 *
	 * Money m1 = new Money(new BigDecimal("45.12"));
	 * Money m2 = m1.multiply(new BigDecimal("5.0"))
	 *
	 * m2 = USD 225.60
	 *
	 * @param factor the new BigDecimal object representing the factor
	 * @return a Money object with the amount as the product of the original and one specified
	 */
	public Money multiply(BigDecimal factor)
	{
		// Scale 2 is fixed and does not depend on the currency's own default fraction digits.
		return multiply(factor, 2);
	}

	/**
	 * toString will return a simple string representation of the Money object
	 * based on the default locale.  For example, in the United
	 * States the Money object might look like this "$3,235,235,234.32"
	 *
	 * @return the Money value, string formatted, based on the user's locale
	 */
	@Override
	public String toString()
	{
		return toString(Locale.getDefault());
	}

	/**
	 * <code>toString</code> returns a String representation of the Money object
	 * according to the locale specified.  For example, in the United States,
	 * a Money object may be represented by "$32.45".  For Switzerland, whole
	 * amounts end in ".--" and CHF is written as "CHF".
	 *
	 * @param locale the Locale
	 * @return a String of the Money object representing the user's settings.
	 */
	public String toString(Locale locale)
	{
		// This object's fraction digits override the locale's. Setting the currency makes the
		// symbol follow the money, not the locale.
		NumberFormat format = DecimalFormat.getCurrencyInstance(locale);
		format.setMinimumFractionDigits(getMinimumFractionDigits());
		format.setMaximumFractionDigits(getMaximumFractionDigits());
		format.setCurrency(getCurrency());

		// Formatting goes through double, so amounts beyond double precision are rounded in the
		// text only.
		String result = format.format(getAmount().doubleValue());

		// Special cases
		if (locale.getCountry().equals("CH"))
		{
			// Switzerland writes whole amounts with ".--" instead of ".00".
			result = replaceLastOcurrence(result, ".00", ".--");

			// Only the first occurrence is swapped. getSymbol() gives the default locale's symbol;
			// if that text is not in the result, nothing changes.
			if (getCurrency().equals(
					java.util.Currency.getInstance("CHF")))
			{
				// CHF is traditionally the abbreviation used rather than a fancy SFr. symbol
				result = replaceString(result, getCurrency().getSymbol(),
						"CHF");
			}
		}

		return result;
	}

	/**
	 * replaceString replaces the first occurence of the String <param>toReplace</param>
	 * with <param>replacement</param>
	 *
	 * @param src the String to search
	 * @param toReplace the String to find in <param>src</param>
	 * @param replacement the String to put in place of <param>toReplace</param>
	 * @return a String with the replacement made
	 */
	public static String replaceString(String src, String toReplace,
									   String replacement)
	{
		// A null src is returned as is. An empty toReplace matches at index 0 and puts replacement
		// in front.
		int index = -1;

		if (src != null)
		{
			index = src.indexOf(toReplace);
		}

		if (index < 0)
		{
			return src;
		}

		StringBuffer sb = new StringBuffer();

		sb.append(src.substring(0, index));
		sb.append(replacement);
		sb.append(src.substring(index + toReplace.length()));

		return sb.toString();
	}

	/**
	 * replaceLastOcurrence replaces the last occurence of the String <param>toReplace</param>
	 * with <param>replacement</param>, dropping everything that follows it.
	 *
	 * @param src the String to search
	 * @param toReplace the String to find in <param>src</param>
	 * @param replacement the String to put in place of <param>toReplace</param>
	 * @return a String with the replacement made
	 */
	private static String replaceLastOcurrence(String src, String toReplace,
											   String replacement)
	{
		// Everything after the match is dropped. For example, "1'200.00" becomes "1'200.--". A
		// result without ".00", such as one using a comma decimal separator, is returned
		// unchanged.
		int index = src.lastIndexOf(toReplace);

		if (index == -1)
		{
			return src;
		}

		StringBuffer sb = new StringBuffer();

		sb.append(src.substring(0, index));
		sb.append(replacement);

		return sb.toString();
	}

	/**
	 * Compares the contents of the two Money objects
	 * @param o the Money object to compare to
	 * @return true if the objects contain the same values, otherwise false
	 */
	public boolean equals(Object o)
	{
		if (o==null)
		{
			return false;
		}

		if (!(o instanceof Money))
		{
			return false;
		}

		Money i = (Money) o;

		// Amounts are compared as doubles, so scale is ignored: 1.0 equals 1.00.
		return getAmount().doubleValue() ==
				i.getAmount().doubleValue() &&
				getCurrency().equals(i.getCurrency());
	}

	/**
	 * The hashCode is computed from the amount's numeric value and the
	 * currency code, consistent with equals.
	 * @return a hashCode of this object.
	 */
	public int hashCode()
	{
		int result = 14;
		// Uses the same doubleValue as equals, so equal objects hash equally.
		result = 29 * result + Double.hashCode(getAmount().doubleValue());
		result = 29 * result + getCurrency().getCurrencyCode().hashCode();
		return result;
	}

	/**
	 * Compares this to another Money object.  The objects are compared by
	 * their currency code first and their amount second.  <br><br> e.g.
	 * <br> Money m1 = new Money(new BigDecimal("30.00"),
	 * Currency.getInstance("EUR")) // EUR 30.00
	 * <br><br>Money m2 = new Money(new BigDecimal("20.00"),
	 * Currency.getInstance("USD")) // USD 20.00
	 * <br><br>In the example above, "EUR" comes alphabetically before
	 * "USD" so m1 < m2 -- regardless of the amounts.  You <b>MUST</b> convert
	 * the Money objects to use the same currency prior to comparing amounts.
	 * A null argument compares as -1.
	 * @param i the Money object to compare
	 * @return 0 if same [equal], < 0 if less than or > 0 if more than
	 */
	public int compareTo(Money i)
	{
		if (i==null)
		{
			// A null argument ranks this object below it.
			return -1;
		}

		// Amounts are compared only within one currency. Across currencies the alphabetical code
		// order decides.
		String n = getCurrency().getCurrencyCode();
		String c = i.getCurrency().getCurrencyCode();

		if (n.equals(c))
		{
			return getAmount().compareTo(i.getAmount());
		}
		else
		{
			return n.compareTo(c);
		}
	}

	public boolean isZero()
	{
		// Value comparison ignoring scale; amount must be non-null.
		return getAmount().compareTo(new BigDecimal("0.0")) == 0;
	}
}
