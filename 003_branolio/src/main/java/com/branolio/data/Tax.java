/*
 * Holds a named tax and its set of rates, and picks a rate for a catalog item, falling back to the
 * default rate. Copying rebuilds each rate and rebinds item-specific rates to catalog items looked
 * up by uuid in the copy's own business. The business must therefore be set before copyFrom runs,
 * as makeCopy does.
 */
package com.branolio.data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Tax extends BaseObject {
	
	public Tax() {
		super();
	}
	
	public Tax(String name, BigDecimal rate) {
		this(null, name, rate);
	}
	
	public Tax(Business business, String name, BigDecimal rate) {
		super();
		this.business = business;
		this.name = name;
		// The rate has no catalog item and no expiry date, so it becomes the default rate.
		this.rates.add(new TaxRate(null, rate));
	}

	private Business business;
	public Business getBusiness() {
		return business;
	}
	public void setBusiness(Business business) {
		this.business = business;
	}
	
	private String name;
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	private Set<TaxRate> rates = new HashSet<TaxRate>();
	public void add(TaxRate taxRate) {
		this.rates.add(taxRate);
	}
	public void setRates(Set<TaxRate> taxRates) {
		this.rates = taxRates;
	}
	public Set<TaxRate> getRates() {
		return rates;
	}
	
	/**
	 * Returns null when no rate is default. With several defaults, the one returned depends on the
	 * set's iteration order.
	 */
	public TaxRate getDefaultRate() {
		TaxRate ratePositional = null;
		for (TaxRate rate : rates) {
			if (rate.isDefault()) {
				ratePositional = rate;
			}
		}
		return ratePositional;
	}
	
	/**
	 * Expiry dates are not checked here, and a null item always falls through to the default rate.
	 */
	public TaxRate getTaxRate(CatalogItem item) {
		for (TaxRate rate : rates) {
			CatalogItem itemMatch = rate.getCatalogItem();
			if (itemMatch != null && item != null && itemMatch.equals(item)) {
				return rate;
			}
		}
		return getDefaultRate();
	}	
	
	@Override
	public String toString() {
		TaxRate rate = getDefaultRate();
		return name + " (" + rate + ")";
	}
	
	/* Copy */
	
	public Tax makeCopy() {
		Tax newTax = new Tax();
		newTax.setBusiness(getBusiness());
		newTax.copyFrom(this);
		newTax.setUuid(IdGenerator.createId());
		newTax.setCreated(new Date());
		newTax.setUpdated(null);
		
		return newTax;
	}
	
	public void copyFrom(Tax tax) {
		super.copyFrom(tax);
		setName(tax.getName());
		// The rates are new TaxRate objects rather than shared ones, so editing the copy's rates
		// leaves the source's rates as they were.
		Set<TaxRate> newRates = new HashSet<TaxRate>();
		for (TaxRate rate : tax.getRates()) {
			TaxRate newRate = new TaxRate();
			newRate.setExpiryDate(rate.getExpiryDate());
			newRate.setRate(rate.getRate());
			if (rate.getCatalogItem() == null) {
				newRate.setCatalogItem(null);
			} else {
				newRate.setCatalogItem(getBusiness().getCatalogItem(rate.getCatalogItem().getUuid()));
			}
			newRates.add(newRate);
		}
		setRates(newRates);
	}
}
