/*
 * Converts a Money into another currency using the rate set given to getInstance. exchange returns
 * the same object when the currencies already match; otherwise findExchangeRate scans for a rate
 * with exactly that source and target, so a USD/EUR rate never serves EUR to USD.
 */
package com.branolio.common.money;

import java.util.Currency;
import java.util.Set;

public final class ExchangeManager
{	
	private Set<ExchangeRate> exchangeRates = null;
		
	private ExchangeManager(Set<ExchangeRate> exchangeRates) {
		this.exchangeRates = exchangeRates;
	}
	
	public static ExchangeManager getInstance(Set<ExchangeRate> rates) {
		return new ExchangeManager(rates);
	}
	
	public Money exchange(Money money, Currency currency) throws InvalidExchangeException {
		if (money.getCurrency().equals(currency)) {
			return money;
		} else {
			ExchangeRate rate = findExchangeRate(money.getCurrency(), currency);
			
			if (rate==null) {
				throw new InvalidExchangeException("Cannot exchange " + money + " to " + currency + 
					" as there is no exchange rate between the two currencies.");
			}
			
			// Multiplies the amount by the rate and rounds half-up to 2 places, so USD 100 at 0.35
			// gives EUR 35.00.
			return money.exchange(currency, rate.getRate());
		}
	}
	
	private ExchangeRate findExchangeRate(Currency source, Currency target) {
		ExchangeRate rate = null;
		
		for (ExchangeRate possibleRate : exchangeRates) {
			if (possibleRate.getSource().equals(source) && 
				possibleRate.getTarget().equals(target)) {
				
				rate = possibleRate;
				// If a pair appears more than once, the first one in the set's iteration order
				// wins.
				break;
			}
		}
		
		return rate;	
	}
}
