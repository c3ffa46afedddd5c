/*
 * Links a tax to how it applies within a tax group: whether it is additive and whether it is
 * compounded on another tax. apply computes the tax amount for a price, taking each rate from
 * Tax.getTaxRate for the catalog item. equals and hashCode cover the tax, the additive flag and
 * the cumulated tax, so rules can sit in the HashSet that TaxGroup holds.
 */
package com.branolio.data;

import com.branolio.common.money.Money;

import java.math.BigDecimal;

public class TaxRule {

	/**
	 * Leaves tax and additive null. equals, hashCode and toString need both to be set.
	 */
	public TaxRule() {
		super();
	}		
	
	public TaxRule(Tax tax) {
		this(tax, true, null);
	}
	
	public TaxRule(Tax tax, Tax cumulatedTax) {
		this(tax, true, cumulatedTax);
	}	
	
	public TaxRule(Tax tax, boolean additive) {
		this(tax, additive, null);
	}	
	
	public TaxRule(Tax tax, boolean additive, Tax cumulatedTax) {
		super();
		this.tax = tax;
		this.additive = additive;
		this.cumulatedTax = cumulatedTax;
	}

	private Tax tax;
	public void setTax(Tax tax) {
		this.tax = tax;
	}
	public Tax getTax() {
		return tax;
	}
	
	private Tax cumulatedTax;
	public void setCumulatedTax(Tax tax) {
		this.cumulatedTax = tax;
	}
	public Tax getCumulatedTax() {
		return cumulatedTax;
	}
	
	private Boolean additive;
	public Boolean isAdditive() {
		return additive;
	}	
	public void setAdditive(Boolean additive) {
		this.additive = additive;
	}
	
	/**
	 * Returns only the tax, not the amount plus tax. With a cumulated tax, the result is also
	 * multiplied by one plus that tax's rate: 100 at 0.05 with a 0.10 cumulated tax gives 5 times
	 * 1.1, which is 5.5. Both products pass scale 4, and the additive flag plays no part here.
	 */
	public Money apply(Money amount, CatalogItem item) {
		BigDecimal taxRate = getTax().getTaxRate(item).getRate();
		Money total = null;
		if (cumulatedTax != null) {
			BigDecimal cumulatedTaxRate = getCumulatedTax().getTaxRate(item).getRate();
			total = amount.multiply(taxRate, TAX_MULTIPLICATION_SCALE).multiply(cumulatedTaxRate.add(new BigDecimal("1.0")), TAX_MULTIPLICATION_SCALE);
		} else {
			total = amount.multiply(taxRate, TAX_MULTIPLICATION_SCALE);
		}
		return total;
	}	
	
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}	
		if (!(obj instanceof TaxRule)) {
			return false;
		}	
		TaxRule item = (TaxRule) obj;
		if (!getTax().equals(item.getTax())) {
			return false;
		}
		if (!isAdditive().equals(item.isAdditive())) {
			return false;
		}
		if (getCumulatedTax() == null ? item.getCumulatedTax() != null : !getCumulatedTax().equals(item.getCumulatedTax())) {
			return false;
		}		
		return true;
	}			
	
	@Override
	public int hashCode() {
		int code = 14;
		code = 29 * code + getTax().hashCode();
		code = 29 * code + isAdditive().hashCode();
		if (getCumulatedTax() != null) {
			code = 29 * code + getCumulatedTax().hashCode();
		}		
		return code;
	}	
	
	@Override
	public String toString() {
		StringBuffer description = new StringBuffer();
		// "-" marks a non-additive rule and "*" one with a cumulated tax, giving for example "-A
		// (5%)*".
		if (!additive) {
			description.append("-");
		}
		description.append(tax);
		if (cumulatedTax != null) {
			description.append("*");
		}
		return description.toString();
	}	
	
	private static final int TAX_MULTIPLICATION_SCALE = 4;
}
