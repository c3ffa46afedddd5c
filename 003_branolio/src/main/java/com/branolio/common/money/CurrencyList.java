package com.branolio.common.money;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CurrencyList is a singleton and contains a list of <code>java.util.Currency</code> objects.  
 * The list contains the currencies listed in the currency.properties file, sorted by
 * currency code.<br><br>
 * 
 * getCurrencyList() returns a <code>List<Currency></code>objects.
 * The list is populated with the Currency objects IF AND ONLY IF the Currency is
 * supported by the Java Virtual Machine.  If the file cannot be loaded, the list
 * contains only USD and EUR.<br><br>
 * 
 * The CurrencyList object also returns a description for each Currency supported.  If the currency 
 * is NOT supported on the system, a description will not be returned.
 */
public final class CurrencyList {
	
	private static Logger log = LoggerFactory.getLogger(CurrencyList.class.getName());
	
	private static CurrencyList instance = null;
	
	/**
	 * Filled once by the constructor and returned as is by getCurrencyList, so every caller gets
	 * this same list object.
	 */
	private List<Currency> currencies = new java.util.ArrayList<Currency>();
	private Map<Currency, String> currencyDescription = new HashMap<Currency, String>();
	
	/**
	 * Created on the first call only, so currency.properties is read at most once per loaded
	 * class.
	 */
	public static CurrencyList getInstance() {
		if (instance == null) {
			instance = new CurrencyList();
		}
		
		return instance;
	}
	
	private CurrencyList() {
		try {
			Properties currencyProperties = new Properties();
			// A missing resource gives a null stream, which Properties.load rejects with an
			// exception, so it ends up in the USD/EUR fallback below.
			try (java.io.InputStream in = java.net.URLClassLoader.getSystemResourceAsStream("currency.properties")) {
				currencyProperties.load(in);
			}
			
			// Sorting the keys puts the list in currency-code order. The cast below relies on
			// Properties.load storing only String keys.
			List descriptions = new ArrayList<>(currencyProperties.keySet());
			Collections.sort(descriptions);
			
			for (String currencyCode : (List<String>) descriptions) {
				String description = currencyProperties.getProperty(currencyCode);
				// A code the JVM does not know is logged and skipped, so the other lines still
				// load.
				try {
					Currency currency = java.util.Currency.getInstance(currencyCode);
					currencyDescription.put(currency, description);
					currencies.add(currency);
				} catch (Exception e) {
					log.warn("Failed to load [" + currencyCode + ", " + description + "]", e);
				}
			}
			
		} catch (Exception e1) {
			// Reached only when the file as a whole cannot be read. The list then holds exactly
			// USD and EUR, in that order.
			log.warn("Failed to load the currency file", e1);
			// Use default lists
			Currency usd = java.util.Currency.getInstance("USD");
			currencies.add(usd);
			currencyDescription.put(usd, "United States of America, Dollars");
			
			Currency eur = java.util.Currency.getInstance("EUR");
			currencies.add(eur);
			currencyDescription.put(eur, "Euro Member Countries, Euro");
		}
	}
	
	/**
     * getDescription returns a String that describes the currency object
     * @param currency
     * @return the description (informal) of the currency
     */
	public String getDescription(Currency currency) {
		// Returns null for any currency not in the list.
		return currencyDescription.get(currency);
	}
	
	/**
     * getCurrencyList returns a List of java.util.Currency objects supported by the JVM
     * @return a List of Currency objects supported by the JVM
     */
	public List<Currency> getCurrencyList() {
		return currencies;
	}
}
