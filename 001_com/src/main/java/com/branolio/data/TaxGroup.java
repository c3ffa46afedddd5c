/*
 * Models a named, switchable set of tax rules tied to a business. Lookups go through the rule set,
 * either by Tax or by a tax name that ignores case. calculateNetAmount splits a gross amount back
 * into its net part using each rule's default rate. Copies rebuild every rule and fetch its taxes
 * again by UUID, either from the repository or through EntityCache and a DAO.
 */
package com.branolio.data;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.Size;

/**
 * Collection of taxes.
 */
public class TaxGroup extends BaseObject {

	//
	// Fields
	//

	/** Business. */
	private Business business;

	/** Name */
	public final static int NAME_SIZE_MAX = 255;

	@Size(max = NAME_SIZE_MAX)
	protected String name;

	/** enabled */
	private boolean enabled;

	/**
	 * Collection of tax rules that make up the tax group.
	 */
	private Set<TaxRule> taxRules = new HashSet<TaxRule>();

	//
	// Constructors
	//

	public TaxGroup() {
	}

	public TaxGroup(final Business business, final String name, final boolean enabled) {
		this.business = business;
		this.name = name;
		this.enabled = enabled;
	}

	public TaxGroup(final String name) {
		// A group built from only a name has no business and starts enabled.
		this(null, name, true);
	}

	public TaxGroup(final TaxRule taxRule) {
		// The group name comes from the I18n key for the default text.
		this(I18nSupport.getString("common.text.default"), taxRule);
	}

	public TaxGroup(final String name, final TaxRule taxRule) {
		this(name);
		add(taxRule);
	}

	//
	// Getter's and setter's
	//

	public Business getBusiness() {
		return business;
	}

	public void setBusiness(final Business business) {
		this.business = business;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public Set<TaxRule> getTaxRules() {
		return taxRules;
	}

	public void setTaxRules(final Set<TaxRule> taxRules) {
		this.taxRules = taxRules;
	}

	public void add(final TaxRule taxRule) {
		// The backing set uses TaxRule.equals, which compares tax, additive flag and cumulated
		// tax, so adding an equal rule a second time changes nothing.
		taxRules.add(taxRule);
	}

	public void remove(final TaxRule taxRule) {
		taxRules.remove(taxRule);
	}

	public List<Tax> getTaxes() {
		// The order of the taxes follows HashSet iteration, which is unordered; a tax appears once
		// per rule that holds it.
		final List<Tax> taxes = new ArrayList<Tax>();
		for (final TaxRule taxRule : taxRules) {
			taxes.add(taxRule.getTax());
		}
		return taxes;
	}

	public TaxRule getTaxRule(final Tax tax) {
		for (final TaxRule taxRule : taxRules) {
			// Returns the first rule whose tax matches, or null if none does; a rule whose tax is
			// null throws here.
			if (taxRule.getTax().equals(tax)) {
				return taxRule;
			}
		}

		return null;
	}

	private Tax findTax(final String taxName) {
		for (final Tax tax : getTaxes()) {
			// Both sides are lower-cased, so "VAT" matches "vat"; a null taxName throws.
			if (tax.getName().toLowerCase().equals(taxName.toLowerCase())) {
				return tax;
			}
		}
		return null;
	}

	public TaxRule getTaxRule(final String taxName) {
		final Tax tax = findTax(taxName);
		if (tax != null) {
			return getTaxRule(tax);
		}
		return null;
	}

	/**
	 * Calculates the amount excluding tax.
	 *
	 * @param grossAmount the total amount to be divided into net income and tax.
	 * @return the amount excluding tax.
	 */
	public Money calculateNetAmount(final Money grossAmount) {
		// The divisor starts at 1 and adds each rule's default rate, with a cumulated tax adding
		// rate*(1+cumulated rate) instead; for 21% with 30% cumulated the divisor is
		// 1+0.21*1.3=1.273, and a gross of 100 gives 78.55.
		BigDecimal rate = BigDecimal.ONE;

		for (final TaxRule taxRule : taxRules) {
			if (taxRule.getCumulatedTax() != null) {
				final BigDecimal taxRate = taxRule.getTax().getDefaultRate().getRate();
				final BigDecimal withholdingTaxRate = taxRule.getCumulatedTax().getDefaultRate().getRate();
				rate = rate.add(taxRate.multiply(withholdingTaxRate.add(BigDecimal.ONE)));
			}
			else {
				rate = rate.add(taxRule.getTax().getDefaultRate().getRate());
			}
		}

		// Rounds to 2 decimals HALF_UP; with no rules the divisor stays 1, so the net amount is
		// the gross rounded.
		final BigDecimal netAmount = grossAmount.getAmount().divide(rate, 2, RoundingMode.HALF_UP);
		return Money.valueOf(netAmount, grossAmount.getCurrency());
	}

	//
	// String representation for this object
	//

	public String toString() {
		final StringBuffer string = new StringBuffer();
		string.append(getName() + ": ");

		for (final Tax tax : getTaxes()) {
			string.append(getTaxRule(tax));
			string.append(" ");
		}

		return string.toString();
	}

	//
	// Methods
	//

	/**
	 * Makes a copy. New UUID is used.
	 */
	public TaxGroup makeCopy() {
		final TaxGroup taxGroup = new TaxGroup();
		taxGroup.copyFrom(this);
		// The copy gets a fresh UUID and creation date and an empty update date, so it is a
		// separate entity from the source.
		taxGroup.setUuid(UUID.randomUUID());
		taxGroup.setCreated(new Date());
		taxGroup.setUpdated(null);
		return taxGroup;
	}

	/**
	 * Makes a copy for the given person.
	 */
	@Override
	public TaxGroup makeCopyFor(final Person person) {
		// Unlike makeCopy, no new UUID or timestamps are set here, and the business reference is
		// kept.
		final TaxGroup taxGroup = new TaxGroup();
		taxGroup.copyFrom(this);
		taxGroup.setBusiness(this.getBusiness());
		return taxGroup;
	}

	public void copyFrom(final TaxGroup object) {
		super.copyFrom(object);

		this.setName(object.getName());
		this.setEnabled(object.getEnabled());

		// Each rule is rebuilt so the copy shares no TaxRule instances with the source; its taxes
		// are fetched again from the repository by UUID.
		final Set<TaxRule> newTaxRules = new HashSet<TaxRule>();
		for (final TaxRule taxRule : object.getTaxRules()) {
			final TaxRule newTaxRule = new TaxRule();
			newTaxRule.setAdditive(taxRule.isAdditive());
			if (taxRule.getTax() != null) {
				newTaxRule.setTax(Repository.getInstance().getData().getTax(taxRule.getTax().getUuid()));
			}
			if (taxRule.getCumulatedTax() != null) {
				newTaxRule.setCumulatedTax(Repository.getInstance().getData().getTax(taxRule.getCumulatedTax().getUuid()));
			}
			newTaxRules.add(newTaxRule);
		}
		this.setTaxRules(newTaxRules);
	}

	@Override
	public void copyFrom(final BaseObject object, final Person person, final DAOAccess dao) {
		// A non-TaxGroup argument throws ClassCastException; the creator and taxes are resolved
		// through EntityCache with the given DAO.
		final TaxGroup taxGroup = (TaxGroup) object;
		super.copyFrom(taxGroup);
		this.setCreator(EntityCache.resolve(taxGroup.getCreator(), dao));
		this.setName(taxGroup.getName());
		this.setEnabled(taxGroup.getEnabled());

		final Set<TaxRule> newTaxRules = new HashSet<TaxRule>();
		for (final TaxRule taxRule : taxGroup.getTaxRules()) {
			final TaxRule newTaxRule = new TaxRule();
			newTaxRule.setAdditive(taxRule.isAdditive());
			if (taxRule.getTax() != null) {
				newTaxRule.setTax(EntityCache.resolve(taxRule.getTax(), dao));
			}
			if (taxRule.getCumulatedTax() != null) {
				newTaxRule.setCumulatedTax(EntityCache.resolve(taxRule.getCumulatedTax(), dao));
			}
			newTaxRules.add(newTaxRule);
		}
		this.setTaxRules(newTaxRules);
	}

	@Override
	public BaseObject getParent() {
		// Null when the group was built without a business.
		return getBusiness();
	}
}
