/*
 * Pairs a BigDecimal amount with a Currency, using class-wide defaults for currency, currency list
 * and fraction digits that are read from the default locale when the class loads. The valueOf
 * factories hand out one shared zero instance per currency, and arithmetic returns new objects
 * through them. add and subtract require equal currencies, and multiply rounds half-up to a fixed
 * scale. Formatting uses the locale's currency format with extra rules for Switzerland, while
 * equals, hashCode and compareTo ignore the scale of the amount.
 */
package com.branolio.common.money;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Money implements Comparable<Money>, Serializable {

    private static Currency defaultCurrency = Currency.getInstance(Locale.getDefault());

    /**
     * Arrays.asList gives a fixed-size list that holds only the default currency until it is
     * replaced.
     */
    private static List<Currency> currencyList = Arrays.asList(defaultCurrency);

    public static void setCurrencyList(List<Currency> currencyList) {
        Money.currencyList = currencyList;
    }

    public static List<Currency> getCurrencyList() {
        return currencyList;
    }

    public static void setDefaultCurrency(Currency d) {
        defaultCurrency = d;
    }

    public static Currency getDefaultCurrency() {
        return defaultCurrency;
    }

    /**
     * Read once from the default locale's currency format, and each constructor copies it, so
     * later changes affect only Money built afterwards.
     */
    private static byte defaultMinimumFractionDigits = (byte) DecimalFormat.getCurrencyInstance()
        .getMinimumFractionDigits();

    public static void setDefaultMinimumFractionDigits(byte d) {
        defaultMinimumFractionDigits = d;
    }

    public static int getDefaultMinimumFractionDigits() {
        return defaultMinimumFractionDigits;
    }

    private static byte defaultMaximumFractionDigits = (byte) DecimalFormat.getCurrencyInstance()
        .getMaximumFractionDigits();

    public static void setDefaultMaximumFractionDigits(byte d) {
        defaultMaximumFractionDigits = d;
    }

    public static int getDefaultMaximumFractionDigits() {
        return defaultMaximumFractionDigits;
    }

    private BigDecimal amount;
    private Currency currency;
    private byte minimumFractionDigits;
    private byte maximumFractionDigits;

    /**
     * Holds one zero per currency, so every zero from valueOf in that currency is the same object,
     * and its fraction-digit setters change it for all holders.
     */
    public static final Map<Currency, Money> zeroAmountsCache = new HashMap<Currency, Money>();

    public static Money valueOf(BigDecimal amount, Currency currency) {
        // compareTo is used rather than equals so that 0 and 0.00 both hit the cache, and a cached
        // zero has scale 0, so 1.50 minus 1.50 yields 0 rather than 0.00.
        if (amount.compareTo(BigDecimal.ZERO) == 0) {
            Money m = zeroAmountsCache.get(currency);
            if (m == null) {
                m = new Money(BigDecimal.ZERO, currency);
                zeroAmountsCache.put(currency, m);
            }
            return m;
        } else {
            return new Money(amount, currency);
        }
    }

    public static Money valueOf(BigDecimal amount) {
        return valueOf(amount, defaultCurrency);
    }

    public static Money valueOf(Currency currency) {
        return valueOf(BigDecimal.ZERO, currency);
    }

    public static Money valueOf() {
        return valueOf(BigDecimal.ZERO, defaultCurrency);
    }

    /**
     * Zero in the default currency.
     */
    public Money() {
        this(BigDecimal.ZERO, defaultCurrency);
    }

    public Money(BigDecimal amount) {
        this(amount, defaultCurrency);
    }

    public Money(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        // Each instance takes the current class defaults, and they can be overridden per object
        // afterwards.
        this.minimumFractionDigits = defaultMinimumFractionDigits;
        this.maximumFractionDigits = defaultMaximumFractionDigits;
    }

    public void setMinimumFractionDigits(byte minimumFractionDigits) {
        this.minimumFractionDigits = minimumFractionDigits;
    }

    public byte getMinimumFractionDigits() {
        return minimumFractionDigits;
    }

    public void setMaximumFractionDigits(byte maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public byte getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Money exchange(Currency newCurrency, BigDecimal rate) {
        // The result is always rounded to two decimals: 10 with rate 1.0857 gives 10.857, which
        // becomes 10.86 in the new currency.
        return new Money(amount, newCurrency).multiply(rate);
    }

    public Money add(Money other) throws MismatchedCurrenciesException {
        // A null argument and a different currency both throw, so mixed currencies must go through
        // exchange or a MoneyBag.
        if (other == null || !this.currency.equals(other.getCurrency())) {
            throw new MismatchedCurrenciesException("Cannot add " + this + " to " + other);
        }

        Currency newCurrency = null;
        BigDecimal newAmount = null;
        if (currency != null) {
            newCurrency = currency;
            newAmount = this.amount.add(other.getAmount());
        }

        return Money.valueOf(newAmount, newCurrency);
    }

    public Money subtract(Money other) throws MismatchedCurrenciesException {
        if (other == null || !this.currency.equals(other.getCurrency())) {
            throw new MismatchedCurrenciesException("Cannot add " + this + " to " + other);
        }

        Currency newCurrency = null;
        BigDecimal newAmount = null;
        if (currency != null) {
            newCurrency = currency;
            newAmount = this.amount.subtract(other.getAmount());
        }

        return Money.valueOf(newAmount, newCurrency);
    }

    public Money multiply(BigDecimal rate, int scale) {
        BigDecimal newAmount = null;
        if (this.amount != null && rate != null) {
            // Half-up rounding to the given scale: 3.333 times 3 gives 9.999, which becomes 10.00
            // at scale 2.
            newAmount = this.amount.multiply(rate).setScale(scale, RoundingMode.HALF_UP);
        }
        return Money.valueOf(newAmount, currency);
    }

    public Money multiply(BigDecimal rate) {
        return multiply(rate, 2);
    }

    public static Money parseMoney(String string) {

        // Expects the amount, a space, then an ISO code, for example "12.50 CHF", which yields
        // 12.50 in CHF; the code is taken after the last space, and input with no space throws.
        Currency newCurrency = Currency.getInstance(string.substring(string.lastIndexOf(' ') + 1));
        String amountString = string.substring(0, string.lastIndexOf(' '));
        BigDecimal newAmount = new BigDecimal(amountString);

        return Money.valueOf(newAmount, newCurrency);
    }

    public String toISOString() {
        // Goes through double, so 12.50 prints as "12.5 CHF", a form that parseMoney reads back.
        return amount.doubleValue() + " " + getCurrency();
    }

    @Override
    public String toString() {
        return toString(Locale.getDefault());
    }

    public String toString(Locale locale) {
        NumberFormat format = DecimalFormat.getCurrencyInstance(locale);
        format.setMinimumFractionDigits(getMinimumFractionDigits());
        format.setMaximumFractionDigits(getMaximumFractionDigits());
        // The Money's own currency overrides the locale's currency, while separators and layout
        // still follow the locale.
        format.setCurrency(getCurrency());

        String s = format.format(getAmount().doubleValue());

        // For Swiss locales the last ".00" becomes ".--", so a whole amount shows as e.g. "12.--",
        // and for CHF the first occurrence of the currency's symbol is replaced by "CHF".
        if (locale.getCountry().equals("CH")) {
            s = replaceLastOcurrence(s, ".00", ".--");
            if (getCurrency().equals(Currency.getInstance("CHF"))) {
                s = replaceString(s, getCurrency().getSymbol(), "CHF");
            }
        }

        return s;
    }

    /**
     * Replaces only the first occurrence, and returns the input unchanged when it is null or the
     * text is not found.
     */
    public static String replaceString(String s, String sOld, String sNew) {
        int pos = -1;
        if (s != null) {
            pos = s.indexOf(sOld);
        }
        if (pos < 0) {
            return s;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(s.substring(0, pos));
        buf.append(sNew);
        buf.append(s.substring(pos + sOld.length()));
        return buf.toString();
    }

    /**
     * Same as replaceString but for the last occurrence; it is used so that only the final ".00"
     * of a formatted amount is changed.
     */
    private static String replaceLastOcurrence(String a, String b, String c) {
        int index = a.lastIndexOf(b);
        if (index == -1) {
            return a;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(a.substring(0, index));
        buf.append(c);
        buf.append(a.substring(index + b.length()));
        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof Money)) {
            return false;
        }
        Money other = (Money) o;
        // compareTo ignores scale, so 12.5 and 12.50 in the same currency are equal.
        return this.amount.compareTo(other.getAmount()) == 0 && this.getCurrency().equals(other.getCurrency());
    }

    @Override
    public int hashCode() {
        int hash = 14;
        // Scale is dropped, as in equals, so 12.5 and 12.50 hash alike.
        hash = 29 * hash + this.getAmount().stripTrailingZeros().hashCode();
        hash = 29 * hash + this.getCurrency().getCurrencyCode().hashCode();
        return hash;
    }

    @Override
    public int compareTo(Money other) {
        if (other == null) {
            // A null argument sorts after this object.
            return -1;
        }
        String thisCurrency = this.getCurrency().getCurrencyCode();
        String otherCurrency = other.getCurrency().getCurrencyCode();
        // Orders by currency code first and only then by amount, so 100 CHF sorts before 5 EUR
        // because "CHF" precedes "EUR".
        if (thisCurrency.equals(otherCurrency)) {
            return this.getAmount().compareTo(other.getAmount());
        } else {
            return thisCurrency.compareTo(otherCurrency);
        }
    }

    public boolean isZero() {
        return this.getAmount().compareTo(BigDecimal.ZERO) == 0;
    }
}
