/*
 * Keeps at most one Money per currency in a map and changes it in place through add and subtract.
 * After each change that runs the cleanup, zero entries are dropped, but at least one entry is
 * always kept, so a new bag holds a zero in its starting currency. The bag-level add and subtract
 * loop over the other bag's contents. Equality and hashing go by the set of Money values, while
 * ordering sums the raw amounts across all currencies.
 */
package com.branolio.common.money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MoneyBag implements Comparable<MoneyBag> {

    /**
     * Each key is the currency of its own value, and that is what lets add and subtract combine
     * entries safely.
     */
    private Map<Currency, Money> monies = new HashMap<Currency, Money>();

    public MoneyBag() {
        this(Money.getDefaultCurrency());
    }

    public MoneyBag(Money aMoney) {
        this(aMoney.getCurrency());
        // Seeds a zero in aMoney's currency first, so adding a zero aMoney still leaves one zero
        // entry.
        add(aMoney);
    }

    public MoneyBag(Currency currency) {
        monies.put(currency, Money.valueOf(currency));
    }

    public boolean isZero() {
        for (Money m : monies.values()) {
            if (!m.isZero()) {
                return false;
            }
        }
        return true;
    }

    public void add(Money aMoney) {
        // A zero changes nothing, so it returns early and the cleanup is not run.
        if (aMoney.isZero()) {
            return;
        }
        Currency aCurrency = aMoney.getCurrency();
        if (monies.containsKey(aCurrency)) {
            Money money = monies.remove(aCurrency);
            try {
                // Entries are keyed by their own currency, so both currencies match and the
                // exception is not expected here.
                monies.put(aCurrency, aMoney.add(money));
            } catch (MismatchedCurrenciesException e) {
            }
        } else {
            monies.put(aCurrency, aMoney);
        }
        // For example, a bag holding 0 EUR plus 5 CHF becomes 0 EUR and 5 CHF, and the cleanup
        // then leaves only 5 CHF.
        cleanZeroCurrencies();
    }

    public void subtract(Money aMoney) {
        if (aMoney.isZero()) {
            return;
        }
        Currency aCurrency = aMoney.getCurrency();
        if (monies.containsKey(aCurrency)) {
            Money money = monies.remove(aCurrency);
            try {
                monies.put(aCurrency, money.subtract(aMoney));
            } catch (MismatchedCurrenciesException e) {
            }
        } else {
            // An unknown currency is stored negated, and multiply rounds to two decimals, so
            // subtracting 1.005 USD stores -1.01 USD.
            monies.put(aCurrency, aMoney.multiply(BigDecimal.valueOf(-1)));
        }
        cleanZeroCurrencies();
    }

    /**
     * Removes currencies with a zero amount, keeping at least one entry.
     */
    private void cleanZeroCurrencies() {
        Set<Currency> set = monies.keySet();
        for (Iterator<Currency> it = set.iterator(); it.hasNext();) {
            Currency aCurrency = it.next();
            // Size is checked on each pass, so with 0 EUR and 0 CHF the first entry visited is
            // removed and the last one kept; removing through the key-set iterator removes the
            // entry from the map.
            if ((monies.get(aCurrency).isZero()) && (set.size() > 1)) {
                it.remove();
            }
        }
    }

    /**
     * Adds a MoneyBag to this MoneyBag.
     */
    public void add(MoneyBag aMoneyBag) {
        for (Money m : aMoneyBag.contents()) {
            add(m);
        }
    }

    /**
     * Subtracts a MoneyBag from this MoneyBag.
     */
    public void subtract(MoneyBag aMoneyBag) {
        for (Money m : aMoneyBag.contents()) {
            subtract(m);
        }
    }

    public Money get(Currency currency) {
        Money m = monies.get(currency);
        if (m != null) {
            return m;
        } else {
            // A missing currency yields a zero rather than null.
            return Money.valueOf(currency);
        }
    }

    public Set<Money> contents() {
        Set<Money> aSet = new HashSet<Money>();
        for (Currency currency : monies.keySet()) {
            aSet.add(monies.get(currency));
        }
        return aSet;
    }

    public Set<Currency> getCurrencies() {
        return new HashSet<Currency>(monies.keySet());
    }

    @Override
    public String toString() {
        return toString(Locale.getDefault());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Money) {
            Money aMoney = (Money) obj;
            // A bag equals a Money only when it holds one currency and that single entry equals
            // it, e.g. a bag holding only 0 EUR equals a zero in EUR.
            return (this.getCurrencies().size() == 1) && (contents().toArray()[0].equals(aMoney));
        }
        if (obj instanceof MoneyBag) {
            MoneyBag aMoneyBag = (MoneyBag) obj;
            return this.contents().equals(aMoneyBag.contents());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return contents().hashCode();
    }

    @Override
    public int compareTo(MoneyBag moneyBag) {
        if (moneyBag == null) {
            return -1;
        }

        // Amounts are summed without regard to currency, so 10 EUR plus 5 CHF compares as 15.
        BigDecimal thisAmount = BigDecimal.ZERO;
        for (Money m : contents()) {
            thisAmount = thisAmount.add(m.getAmount());
        }

        BigDecimal otherAmount = BigDecimal.ZERO;
        for (Money m : moneyBag.contents()) {
            otherAmount = otherAmount.add(m.getAmount());
        }

        return thisAmount.compareTo(otherAmount);
    }

    public String toString(Locale locale) {
        StringBuffer result = new StringBuffer();

        List<Money> list = new ArrayList<Money>(contents());
        // Money sorts by currency code first, so the output lists currencies in a stable
        // alphabetical order.
        Collections.sort(list);

        for (Money m : list) {
            result.append(m.toString(locale));
            result.append(", ");
        }
        // Removes the last ", " separator.
        if (result.length() >= 2) {
            result.delete(result.length() - 2, result.length());
        }
        return result.toString();
    }

}
