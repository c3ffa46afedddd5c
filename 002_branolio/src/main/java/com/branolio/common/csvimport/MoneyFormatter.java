/*
 * Turns a money string from a CSV import into plain number text, followed by a currency code when
 * one is present, for use as a FreeMarker template method. exec reads up to four template
 * arguments and passes them to formatMoney. formatMoney picks a regex by whether the first and
 * last characters are digits, parses the numeric part with a DecimalFormat built from the given
 * separators, and maps any currency text through parseCurrencyCode. Input that matches no shape is
 * returned unchanged.
 */
package com.branolio.common.csvimport;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a money value from a CSV file into a number followed by a currency code.
 * Accepts up to four parameters:
 *   - value
 *   - grouping symbol
 *   - decimal symbol
 *   - number format
 */
@SuppressWarnings("deprecation")
class MoneyFormatter implements TemplateMethodModel 
{

	/**
	 * Any failure inside formatMoney is wrapped in a TemplateModelException, including the
	 * StringIndexOutOfBoundsException an empty value causes. An empty separator argument fails
	 * earlier, in charAt(0), and escapes unwrapped.
	 */
	public Object exec(List args) throws TemplateModelException
	{
	    String value = args.get(0).toString();
	    // Only the first character of each separator argument is used.
	    char grouping = args.size() > 1 ? args.get(1).toString().charAt(0) : ',';
	    char decimal = args.size() > 2 ? args.get(2).toString().charAt(0) : '.';
	    String output = args.size() > 3 ? args.get(3).toString() : "#,###.00";

	    try {
    	    return formatMoney(value, grouping, decimal, output);
    	  } catch (Exception e) {
    	    throw new TemplateModelException("Unable to format money " + value, e);
    	  }
	}


    /**
     * The returned digits come from Number.toString, not formatter.format, so the output pattern
     * only shapes parsing. For example, "1.234,56 EUR" with grouping '.' and decimal ',' parses to
     * 1234.56 and returns "1234.56 EUR".
     */
    private static String formatMoney(String value, char grouping, char decimal, String output) throws Exception
    {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimal);
        symbols.setGroupingSeparator(grouping);
        NumberFormat formatter = new DecimalFormat(output, symbols);
        
        // The numeric groups accept digits, dots and commas in any order; the parser decides which
        // is grouping and which is decimal.
        final String currencyFirst = "([^\\d]+)([\\d\\.\\,]+)";
        final String currencyLast = "([\\d\\.\\,]+)([^\\d]+)";
        final String numberOnly = "([\\d\\.\\,]+)";
        
        // value starts with a number
        if (Character.isDigit(value.charAt(0))) {
            
            // last character is digit and there is no currency
            if (Character.isDigit(value.charAt(value.length()-1))) {
                Matcher m = Pattern.compile(numberOnly).matcher(value);
                if (m.matches()) {
                    return formatter.parse(m.group(1).trim()).toString();
                }
            
            // currency after number
            } else {
                Matcher m = Pattern.compile(currencyLast).matcher(value);
                if (m.matches()) {
                    String number = m.group(1).trim();
                    String currency = m.group(2).trim();
                    return formatter.parse(number) + " " + parseCurrencyCode(currency);
                }
            }
            
        // currency-first format
        } else {
            // negative number without a currency
            Matcher n = Pattern.compile("-" + numberOnly).matcher(value);
            // A leading minus is matched before the currency-first pattern, because '-' is a
            // non-digit and would otherwise be read as a currency symbol.
            if (n.matches()) {
                return "-" + formatter.parse(n.group(1).trim());
            }
            Matcher m = Pattern.compile(currencyFirst).matcher(value);
            if (m.matches()) {
                String currency = m.group(1).trim();
                String number = m.group(2).trim();
                return formatter.parse(number) + " " + parseCurrencyCode(currency);
            }
        }
        
        // all patterns fail
        return value;
    }


    @SuppressWarnings("null")
	private static String parseCurrencyCode(String symbol)
    {
        Currency currency = null;
        try {
            // Currency.getInstance accepts only ISO 4217 codes such as "EUR" and throws
            // IllegalArgumentException for symbols like "€", which sends control to the fallbacks
            // below.
            currency = Currency.getInstance(symbol);
            return currency.getCurrencyCode();
            
        } catch (IllegalArgumentException e) {
            try {
                // A symbol is compared only with the default locale's currency, so "$" resolves to
                // a code only when that locale's currency symbol is "$".
                currency = Currency.getInstance(Locale.getDefault());
                if (currency.getSymbol().equalsIgnoreCase(symbol)) {
                    return currency.getCurrencyCode();
                }
            } catch (IllegalArgumentException e2) {
                // error consumed //
            }
            
            // some symbols for some currencies are missing. add here.
            if (symbol.equalsIgnoreCase("€")) {
                return "EUR";
            } else if (symbol.equalsIgnoreCase("euro")) {
                return "EUR";
            } else if (symbol.equalsIgnoreCase("US$")) {
                return "USD";
            }
        }
        
        // Unrecognized currency text is returned as written, so the formatted result then ends
        // with the raw symbol.
        return symbol;
    }
}
