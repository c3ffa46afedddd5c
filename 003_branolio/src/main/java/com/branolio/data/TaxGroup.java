/*
 * Gathers tax rules under a name for one business and looks up rules by tax or by tax name. The
 * rules sit in a HashSet under TaxRule equality, so adding an equal rule twice keeps only one.
 * Copying rebuilds every rule and resolves its tax and cumulated tax by uuid in this group's
 * business, so setBusiness must come first, as makeCopy does.
 */
package com.branolio.data;

import com.branolio.common.I18nSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaxGroup extends BaseObject {
	
	public TaxGroup() {
		super();
	}
	
	public TaxGroup(Business business, String name, boolean enabled) {
		super();
		this.business = business;
		this.name = name;
		this.enabled = enabled;
	}
	
	public TaxGroup(String name) {
		this(null, name, true);
	}
	
	/**
	 * The name comes from the localized "common.text.default" string. The group is enabled and has
	 * no business.
	 */
	public TaxGroup(TaxRule rule) {
		this(I18nSupport.getString("common.text.default"), rule);
	}
	
	public TaxGroup(String name, TaxRule rule) {
		this(name);
		this.add(rule);
	}

	private Business business;
	public Business getBusiness() {
		return business;
	}
	public void setBusiness(Business business) {
		this.business = business;
	}
	
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}	
	
	/**
	 * Unset means enabled: getEnabled turns null into true, and copyFrom stores that resolved
	 * value.
	 */
	private Boolean enabled;
	public Boolean getEnabled() {
		if (enabled == null) {
			return true;
		}
		return enabled;
	}
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	private Set<TaxRule> taxRules = new HashSet<TaxRule>();
	public Set<TaxRule> getTaxRules() {
		return taxRules;
	}
	public void setTaxRules(Set<TaxRule> taxRules) {
		this.taxRules = taxRules;
	}
	
	public void add(TaxRule taxRule) {
		taxRules.add(taxRule);
	}
	
	public void remove(TaxRule taxRule) {
		taxRules.remove(taxRule);
	}
	
	/**
	 * Gives one entry per rule in set iteration order, so two rules on the same tax list that tax
	 * twice.
	 */
	public List<Tax> getTaxes() {
		List<Tax> taxes = new ArrayList<Tax>();
		for (TaxRule rule : taxRules) {
			taxes.add(rule.getTax());
		}
		return taxes;
	}
	
	/**
	 * Returns the first rule whose tax equals the argument, or null if there is none. With several
	 * matches, the one found depends on iteration order.
	 */
	public TaxRule getTaxRule(Tax tax) {
		for (TaxRule rule : taxRules) {
			if (rule.getTax().equals(tax)) {
				return rule;
			}
		}
		return null;
	}
	
	/**
	 * Both names are lower-cased before comparing, so "VAT" and "vat" match. The first hit wins.
	 */
	private Tax findTax(String name) {
		for (Tax tax : getTaxes()) {
			if (tax.getName().toLowerCase().equals(name.toLowerCase())) {
				return tax;
			}
		}
		return null;
	}
	
	public TaxRule getTaxRule(String name) {
		Tax tax = findTax(name);
		if (tax != null) {
			return getTaxRule(tax);
		}
		return null;
	}	
	
	@Override
	public String toString() {
		// Output looks like "Name: r1 r2 ", with each rule printed through its own toString and
		// followed by a space.
		StringBuffer description = new StringBuffer();
		description.append(getName() + ": ");
		for (Tax tax : getTaxes()) {
			description.append(getTaxRule(tax));
			description.append(" ");
		}
		return description.toString();
	}
	
	/* Copy */
	
	public TaxGroup makeCopy() {
		TaxGroup newTaxGroup = new TaxGroup();
		newTaxGroup.setBusiness(getBusiness());
		newTaxGroup.copyFrom(this);
		newTaxGroup.setUuid(IdGenerator.createId());
		newTaxGroup.setCreated(new Date());
		newTaxGroup.setUpdated(null);
		
		return newTaxGroup;
	}
	
	public void copyFrom(TaxGroup taxGroup) {
		super.copyFrom(taxGroup);
		setName(taxGroup.getName());
		setEnabled(taxGroup.getEnabled());
		Set<TaxRule> newTaxRules = new HashSet<TaxRule>();
		for (TaxRule rule : taxGroup.getTaxRules()) {
			TaxRule newRule = new TaxRule();
			newRule.setAdditive(rule.isAdditive());
			if (rule.getTax() != null) {
				newRule.setTax(getBusiness().getTax(rule.getTax().getUuid()));
			}
			if (rule.getCumulatedTax() != null) {
				newRule.setCumulatedTax(getBusiness().getTax(rule.getCumulatedTax().getUuid()));
			}
			newTaxRules.add(newRule);
		}
		setTaxRules(newTaxRules);
	}
}
