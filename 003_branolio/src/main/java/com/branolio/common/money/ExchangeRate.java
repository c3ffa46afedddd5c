package com.branolio.common.money;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * One unit of source equals rate units of target. ExchangeManager matches on both currencies in
 * this direction.
 */
public class ExchangeRate {
		
	private Currency source = null;
	private Currency target = null;
	
	private BigDecimal rate = null;
	
	/**
	 * Leaves all fields null; toString needs source, target and rate to be set.
	 */
	ExchangeRate() {

	}
	
	public ExchangeRate(Currency source, Currency target) {
		// Rate 1.0 means parity: one source unit buys one target unit.
		this(source, target, new BigDecimal("1.0"));
	}
	
	public ExchangeRate(Currency source, Currency target, BigDecimal rate) {
		this.source = source;
		this.target = target;
		this.rate = rate;
	}
	
	//Setters and Getters
	/**
     * setRate sets the exchange rate: 1 source is equal to <code>rate</code>
     * target.  BigDecimal is used for greater precision.
     *
     * @param rate
     */
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
	
	/**
     * getRate returns the exchange rate as a BigDecimal -- see
     * setRate(BigDecimal rate)
     *
     * @return a BigDecimal exchange rate
     */
	public BigDecimal getRate() {
		return this.rate;
	}
	
	void setSource(Currency source) {
		this.source = source;
	}
	
	/**
     * getSource returns the source Currency object -- see ExchangeRate
     * constructor
     *
     * @return the source currency, the first currency in the rate
     */
	public Currency getSource() {
		return source;
	}
	
	void setTarget(Currency target) {
		this.target = target;
	}
	
	/**
     * getTarget returns the target Currency object -- see ExchangeRate
     * constructor
     *
     * @return the target currency, the second currency in the rate
     */
	public Currency getTarget() {
		return target;
	}
	
	@Override
	public String toString() {
		// Exactly ten fraction digits with the default locale's separators. For example, rate 0.35
		// prints as 0.3500000000 in a US locale.
		NumberFormat n = NumberFormat.getNumberInstance();
		n.setMinimumFractionDigits(10);
		n.setMaximumFractionDigits(10);
		
		return source.getCurrencyCode() + "/" + target.getCurrencyCode() + " = " + n.format(rate);
	}
}
