package com.branolio.common.money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * At most one Money per currency, each stored under its own currency. Zero entries are dropped
 * while another currency remains, so the bag is never empty.
 */
public class MoneyBag implements Comparable<MoneyBag>
{
	private Map<Currency, Money> monies = new HashMap<>();

	/**
	 * Creates a new, empty money bag working in the default currency.
	 * Zero balance.
	 */
	public MoneyBag()
	{
		this(Money.getDefaultCurrency());
	}

	/**
	 * Creates a new money bag holding the given Money.
	 */
	public MoneyBag(Money money)
	{
		this(money.getCurrency());
		// A zero money is ignored by add, so the bag keeps only the constructor's zero entry.
		add(money);
	}

	/**
	 * Creates a new MoneyBag using the specified Currency
	 *
	 * @param currency
	 */
	public MoneyBag(Currency currency)
	{
		// This zero entry is removed by the next add or subtract that leaves another currency in
		// the bag.
		monies.put(currency, new Money(currency));
	}

	/**
	 * Adds a Money to the MoneyBag
	 *
	 * @param money Money to add to the MoneyBag
	 */
	public void add(Money money)
	{
		// A zero amount changes nothing and skips the cleanup.
		if (money.isZero())
		{
			return;
		}

		// The Money isn't zero...

		// Is the Money already found in the bag?
		Currency currency = money.getCurrency();

		if (monies.containsKey(currency))
		{
			// The Money occurrence is found -- remove the Money
			// and put back the sum of both amounts.
			Money money1 = monies.remove(currency);

			// The currencies match, so combine:
			try
			{
				// The stored entry shares the key's currency, so the catch below is not reached.
				// The merged Money takes the default fraction digits.
				monies.put(currency,
						money.add(money1));
			}
			catch (MismatchedCurrenciesException e)
			{
			}
		}
		else
		{
			monies.put(currency, money);
		}

		// A sum that reaches zero is dropped if another currency remains.
		cleanZeroCurrencies();
	}

	/**
	 * Subtracts the amount in the Money object from the MoneyBag.  The
	 * Moneys do not have to
	 * be of the same currency -- if they're not, the Money will be
	 * represented as a possibly negative occurrence in that currency.
	 * <br><br>For example, if a MoneyBag has an occurrence for USD 15
	 * and a Money EUR -3 is subtracted, the MoneyBag will have a total
	 * amount of USD 15 and EUR 3.
	 *
	 * @param money Money to subtract from the bag
	 */
	public void subtract(Money money)
	{
		if (money.isZero())
		{
			return;
		}

		// Is the Money already found in the bag?
		Currency currency = money.getCurrency();

		if (monies.containsKey(currency))
		{
			// The Money occurrence is found -- remove the Money
			// and put back the difference.
			Money money1 = (Money) monies.remove(currency);

			// The currencies match, so use subtract.
			try
			{
				// Stored amount minus the incoming one.
				monies.put(currency,
						money1.subtract(money));
			}
			catch (MismatchedCurrenciesException e)
			{
			}
		}
		else
		{
			// An absent currency is stored as the negation, rounded to 2 decimals by multiply. For
			// example, subtracting EUR 3.456 from a bag without EUR stores EUR -3.46.
			monies.put(currency,
					money.multiply(new BigDecimal(-1)));
		}

		cleanZeroCurrencies();
	}


	private void cleanZeroCurrencies()
	{
		// Remove $0.00 occurrences while more than one currency remains -- do
		// this at the bottom because subtracting from a bag sometimes leaves zeroes

		Set conts = monies.keySet();
		// iterator.remove removes the entry from the map through its key view without a
		// ConcurrentModificationException.
		Iterator iterator = conts.iterator();
		while (iterator.hasNext())
		{
			Currency c = (Currency) iterator.next();

			Money m = (Money) monies.get(c);

			// The size is rechecked on each pass. With USD 0 and EUR 0 only one is removed, and
			// which one stays depends on HashMap order.
			if (m.isZero() && conts.size() > 1)
			{
				iterator.remove();
			}
		}
	}

	/**
	 * Adds a MoneyBag to the this MoneyBag
	 *
	 * @param moneybag MoneyBag to add
	 */
	public void add(MoneyBag moneybag)
	{

		// contents() is a copy, so adding a bag to itself doubles each amount without modifying
		// the set being iterated.
		Iterator iterator = moneybag.contents().iterator();
		while (iterator.hasNext())
		{
			add((Money) iterator.next());
		}
	}

	/**
	 * Subtracts a MoneyBag from this MoneyBag
	 *
	 * @param m MoneyBag to subtract
	 */
	public void subtract(MoneyBag m)
	{
		Iterator iterator = m.contents().iterator();
		while (iterator.hasNext())
		{
			subtract((Money) iterator.next());
		}
	}

	/**
	 * Gets the Money amount of a particular currency
	 *
	 * @param currency Currency to get amount of
	 * @return the Money amount of a particular currency
	 */
	public Money get(Currency currency)
	{
		// A missing currency yields a new zero Money, which is not stored in the bag.
		Object i = monies.get(currency);

		if (i != null)
		{
			return (Money) i;
		}

		return new Money(currency);
	}

	/**
	 * Gets all the Moneys in this MoneyBag
	 *
	 * @return a Set of <code>Money</code> objects.
	 */
	public Set<Money> contents()
	{
		// A new set each call; changing it does not affect the bag.
		Set<Money> monies = new HashSet<>();

		Iterator<Currency> iterator = this.monies.keySet().iterator();
		while (iterator.hasNext())
		{
			monies.add((Money) this.monies.get(iterator.next()));
		}

		return monies;
	}

	/**
	 * Gets all the Currency objects represented in this MoneyBag.
	 *
	 * @return a Set of Currency objects
	 */
	public Set<Currency> getCurrencies()
	{
		return new HashSet<>(monies.keySet());
	}

	/**
	 * toString returns a default String representation of the MoneyBag.
	 * Each Money occurrence in the MoneyBag is separated by a comma.
	 *
	 * @return a String representation of the MoneyBag
	 */
	public String toString()
	{
		return toString(Locale.getDefault());
	}


	/**
	 * Compares two MoneyBags
	 *
	 * @param o Object to compare to
	 * @return true if <b>all</b> currencies and amounts match
	 */
	public boolean equals(Object o)
	{
		if (o instanceof Money)
		{
			// Equal to a Money only when the bag holds a single entry equal to it.
			return getCurrencies().size() == 1
					&& contents().toArray()[0].equals(o);
		}

		if (o instanceof MoneyBag)
		{
			MoneyBag m = (MoneyBag) o;

			// Set equality uses Money.equals and hashCode, so the scale of amounts is ignored.
			return contents().equals(m.contents());
		}

		return false;
	}

	/**
	 * Hash code consistent with equals, based on the contained Moneys.
	 *
	 * @return hash code of the bag's contents
	 */
	public int hashCode()
	{
		return contents().hashCode();
	}

	/**
	 * Compares this to another MoneyBag object.  The sums of the bags
	 * are checked -- therefore the original currencies of the bags are ignored.
	 *
	 * @param m MoneyBag to compare to
	 * @return 0 if same [equal], -1 if less than or 1 if more than
	 */
	public int compareTo(MoneyBag m)
	{
		if (m==null)
		{
			return -1;
		}

		// Raw amounts are summed across currencies without exchange: USD 10 and EUR 5 give 15. The
		// result is BigDecimal.compareTo's -1, 0 or 1.
		BigDecimal thisSum = new BigDecimal(0);

		Iterator<Money> i = contents().iterator();
		while (i.hasNext())
		{
			thisSum = thisSum.add(i.next().getAmount());
		}

		BigDecimal thatSum = new BigDecimal(0);

		i = m.contents().iterator();
		while (i.hasNext())
		{
			thatSum = thatSum.add(i.next().getAmount());
		}

		return thisSum.compareTo(thatSum);
	}

	/**
	 * toString returns a String representation of the MoneyBag for the
	 * given locale.  Each Money occurrence in the MoneyBag is separated by a comma.
	 *
	 * @param l the Locale
	 * @return a String representation of the MoneyBag
	 */
	public String toString(Locale l)
	{
		StringBuffer stringbuffer = new StringBuffer();

		// Values are stored in an unordered set,
		// so sort them in a list first
		List<Money> moneyList = new ArrayList<>(contents());
		// Money.compareTo orders by currency code, so EUR comes before USD in the text.
		java.util.Collections.sort(moneyList);

		Iterator<Money> iterator = moneyList.iterator();
		while (iterator.hasNext())
		{
			stringbuffer.append(((Money) iterator.next()).toString(l));
			stringbuffer.append(", ");
		}

		// Removes the trailing ", " separator.
		if (stringbuffer.length() >= 2)
		{
			stringbuffer.delete(stringbuffer.length() - 2, stringbuffer.length());
		}

		return stringbuffer.toString();
	}
}
