package com.branolio.data;

import com.branolio.common.money.Money;

import java.math.BigDecimal;

/**
 * A single tax calculation rule.
 */
public class TaxRule {

	/**
	 * Every multiplication in apply is carried at 4 decimal places.
	 */
	private static final int TAX_MULTIPLICATION_SCALE = 4;

	/** The tax that the rule applies. */
	private Tax tax;

	/** Indicates if the tax is added or subtracted to the amount. */
	private boolean additive;

	/** If not null cumulatedTax is a tax that it is calculated from the previously calculated tax. */
	private Tax cumulatedTax;

	/** Default constructor. */
	public TaxRule() {}

	/**
	 * Taxes are added, no cumulated tax.
	 */
	public TaxRule(final Tax tax) {
		this(tax, true, null);
	}

	/**
	 * Taxes are added, it has a cumulatedTax.
	 */
	public TaxRule(final Tax tax, final Tax cumulatedTax) {
		this(tax, true, cumulatedTax);
	}

	/**
	 * No cumulated tax.
	 */
	public TaxRule(final Tax tax, final boolean isAdditive) {
		this(tax, isAdditive, null);
	}

	public TaxRule(final Tax tax, final boolean isAdditive, final Tax cumulatedTax) {
		this.tax = tax;
		this.additive = isAdditive;
		this.cumulatedTax = cumulatedTax;
	}

	//
	// Getters and setters
	//

	public void setTax(final Tax tax) {
		this.tax = tax;
	}

	public Tax getTax() {
		return tax;
	}

	public void setCumulatedTax(final Tax cumulatedTax) {
		this.cumulatedTax = cumulatedTax;
	}

	public Tax getCumulatedTax() {
		return cumulatedTax;
	}

	public boolean isAdditive() {
		return additive;
	}

	public void setAdditive(final boolean additive) {
		this.additive = additive;
	}

	/**
	 * Applies the rule to the supplied money and returns the resulting tax amount. If there is a cumulated tax, the tax amount is
	 * increased by the cumulated tax rate.
	 * 
	 * @param total the total amount to be apply the rule
	 * @return tax amount
	 */
	public Money apply(final Money total, final CatalogItem catalogItem) {

		// The rate is chosen per catalog item. The tax must be set before apply is called.
		final BigDecimal mainTaxRate = tax.getTaxRate(catalogItem).getRate();

		Money money = null;
		if (cumulatedTax != null) {

			// Example: 14.30 × 0.21 = 3.0030, then × 1.30 = 3.9039, each step at scale 4. The
			// additive flag does not change the returned amount.
			final BigDecimal cumulatedTaxRate = cumulatedTax.getTaxRate(catalogItem).getRate();

			// No need to do the sum first, instead, we multiply each tax rate first and then do the sum, so we ensure we get the same
			// precission when calculating the item cost: 14,3€ * 21% * (1+30%)
			money = total.multiply(mainTaxRate, TAX_MULTIPLICATION_SCALE).multiply(cumulatedTaxRate.add(BigDecimal.ONE), TAX_MULTIPLICATION_SCALE);
		}
		else {
			money = total.multiply(mainTaxRate, TAX_MULTIPLICATION_SCALE);
		}

		return money;
	}

	//
	// UTILITIES
	//

	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}

		if (!(object instanceof TaxRule))
			return false;
		final TaxRule rhs = (TaxRule) object;

		// The tax must be non-null on both rules, or this throws.
		if (!this.getTax().equals(rhs.getTax())) {
			return false;
		}
		if (this.isAdditive() != rhs.isAdditive()) {
			return false;
		}

		if (this.getCumulatedTax() == null ? rhs.getCumulatedTax() != null : !this.getCumulatedTax().equals(rhs.getCumulatedTax())) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		// Additive maps to 0 or 1, and a missing cumulated tax adds nothing. This keeps the hash
		// consistent with equals.
		int result = 14;
		result = 29 * result + this.getTax().hashCode();
		result = 29 * result + (this.isAdditive() ? 0 : 1);
		if (this.getCumulatedTax() != null) {
			result = 29 * result + this.getCumulatedTax().hashCode();
		}
		return result;
	}

	public String toString() {
		final StringBuffer string = new StringBuffer();
		// A subtractive rule prints with a leading "-", and a cumulated tax is shown only as a
		// trailing "*".
		if (!additive) {
			string.append("-");
		}
		string.append(tax);
		if (cumulatedTax != null) {
			string.append("*");
		}
		return string.toString();
	}
}
