/*
 * Accumulates tax amounts into one MoneyBag per tax, plus a running total of everything added, and
 * orders bags by that total. add is the only method here that updates them, so the per-tax map and
 * the total stay in step unless the map from contents is changed directly.
 */
package com.branolio.data;

import com.branolio.common.money.MoneyBag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxAmountsBag implements Comparable<TaxAmountsBag> {

	private Map<Tax, MoneyBag> taxAmountsMap;
	private MoneyBag totalAmount;

	public TaxAmountsBag() {
		taxAmountsMap = new HashMap<Tax, MoneyBag>();
		totalAmount = new MoneyBag();
	}

	public TaxAmountsBag(Collection<TaxAmount> amounts) {
		this();
		addAll(amounts);
	}

	public void add(TaxAmount amount) {
		MoneyBag inBag = taxAmountsMap.get(amount.getTax());
		// The first amount for a tax starts a new bag; later amounts for the same tax add into
		// that bag.
		if (inBag == null) {
			taxAmountsMap.put(amount.getTax(), new MoneyBag(amount.getAmount()));
		} else {
			inBag.add(amount.getAmount());
		}
		totalAmount.add(amount.getAmount());
	}

	public MoneyBag getAmount(Tax tax) {
		// Returns null for a tax never added.
		return taxAmountsMap.get(tax);
	}

	public void addAll(Collection<TaxAmount> amounts) {
		for (TaxAmount amount : amounts)
			add(amount);
	}

	public boolean isEmpty() {
		return taxAmountsMap.isEmpty();
	}

	/**
	 * The live map is returned, so changes made through it do not update totalAmount.
	 */
	public Map<Tax, MoneyBag> contents() {
		return taxAmountsMap;
	}

	@Override
	public String toString() {
		List<Tax> taxes = new ArrayList<Tax>(taxAmountsMap.keySet());
		// Sorting by tax name makes the output independent of HashMap order.
		Collections.sort(taxes, new Comparator<Tax>() {
			@Override
			public int compare(Tax t1, Tax t2) {
				return t1.getName().compareTo(t2.getName());
			}
		});

		StringBuffer buf = new StringBuffer();
		for (Tax tax : taxes) {
			buf.append(tax).append(": ").append(taxAmountsMap.get(tax)).append(" ");
		}

		return buf.toString().trim();
	}

	@Override
	public int compareTo(TaxAmountsBag other) {
		// A null other orders after this bag.
		if (other == null)
			return -1;

		return totalAmount.compareTo(other.totalAmount);
	}

}
