/*
 * Describes a named tax belonging to a business, holding a set of rates of which one may be
 * flagged default and others tied to catalog items. Rate lookup prefers a rate bound to the
 * requested catalog item and falls back to the default. Both copy methods rebuild the rate set
 * from new TaxRate objects. Each catalog item is resolved either by UUID in the repository's
 * loaded data or through the entity cache with a DAO.
 */
package com.branolio.data;

import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Tax extends BaseObject {

	private Business business;
	public static final int NAME_SIZE_MAX = 255;
	@Size(max = NAME_SIZE_MAX)
	protected String name;
	private Set<TaxRate> rates = new HashSet<TaxRate>();

	public Tax() {
	}

	public Tax(
			String name,
			BigDecimal rate) {
		this(null, name, rate);
	}

	public Tax(
			Business business,
			String name,
			BigDecimal rate) {
		this.business = business;
		this.name = name;
		// A tax built through this constructor starts with exactly one rate, holding the given
		// value.
		rates.add(new TaxRate(null, rate));
	}

	public Business getBusiness() {
		return business;
	}

	public void setBusiness(Business business) {
		this.business = business;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// taxrates
	public void add(TaxRate tr) {
		rates.add(tr);
	}

	public void setRates(Set<TaxRate> rates) {
		this.rates = rates;
	}

	public Set<TaxRate> getRates() {
		return rates;
	}

	public TaxRate getDefaultRate() {
		TaxRate result = null;

		// If several rates are flagged default, the one seen last in HashSet iteration wins, and
		// that order is undefined; with none flagged, null is returned.
		for (TaxRate rate : rates) {
			if (rate.isDefault())
				result = rate;
		}

		return result;
	}

	public TaxRate getTaxRate(CatalogItem catalogItem) {
		for (TaxRate rate : rates) {
			CatalogItem item = rate.getCatalogItem();
			// A null catalogItem never matches, so the default rate is returned for it.
			if (item != null && catalogItem != null)
				if (item.equals(catalogItem))
					return rate;
		}
		return getDefaultRate();
	}

	@Override
	public String toString() {
		TaxRate rate = getDefaultRate();
		return name + " (" + rate + ")";
	}

	public Tax makeCopy() {
		Tax result = new Tax();
		result.copyFrom(this);
		result.setUuid(UUID.randomUUID());
		result.setCreated(new Date());
		result.setUpdated(null);
		return result;
	}

	@Override
	public Tax makeCopyFor(Person person) {
		Tax tax = new Tax();
		tax.copyFrom(this);
		// copyFrom leaves business unset, so it is carried over here.
		tax.setBusiness(getBusiness());
		return tax;
	}

	public void copyFrom(Tax tax) {
		super.copyFrom(tax);
		setName(tax.getName());
		// Rates are copied field by field into new objects, so the copy shares no TaxRate instance
		// with the source; catalog items are looked up by UUID in the repository data.
		Set<TaxRate> rates = new HashSet<TaxRate>();
		for (TaxRate ratesRate : tax.getRates()) {
			TaxRate rate = new TaxRate();
			rate.setExpiryDate(ratesRate.getExpiryDate());
			rate.setRate(ratesRate.getRate());
			if (ratesRate.getCatalogItem() == null)
				rate.setCatalogItem(null);
			else
				rate.setCatalogItem(Repository.getInstance().getData().getCatalogItem(ratesRate.getCatalogItem().getUuid()));
			rates.add(rate);
		}

		setRates(rates);
	}

	@Override
	public void copyFrom(BaseObject baseObject, Person person, DAOAccess daoAccess) {
		Tax tax = (Tax) baseObject;
		super.copyFrom(tax);
		setCreator(EntityCache.resolve(tax.getCreator(), daoAccess));
		setName(tax.getName());
		Set<TaxRate> rates = new HashSet<TaxRate>();
		for (TaxRate ratesRate : tax.getRates()) {
			TaxRate rate = new TaxRate();
			rate.setExpiryDate(ratesRate.getExpiryDate());
			rate.setRate(ratesRate.getRate());
			// Here catalog items, like the creator, are resolved through EntityCache with the
			// given daoAccess instead of the repository.
			if (ratesRate.getCatalogItem() == null)
				rate.setCatalogItem(null);
			else
				rate.setCatalogItem(EntityCache.resolve(ratesRate.getCatalogItem(), daoAccess));
			rates.add(rate);
		}

		setRates(rates);
	}

	@Override
	public BaseObject getParent() {
		return business;
	}

}
