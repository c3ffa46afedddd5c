/*
 * FreeMarker method that normalises a money amount. It parses the number with caller-chosen
 * grouping and decimal separators and, when a currency precedes or follows it, appends a currency
 * code. The first and last characters decide the case. A digit or minus first with a digit last is
 * a bare number; a digit or minus first with anything else last means the currency follows; any
 * other first character means the currency comes before. Input that matches none of the patterns
 * comes back unchanged.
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

class MoneyFormatMethod implements TemplateMethodModel {
    /**
     * Same arguments and defaults as the distance method: the input, then optional grouping
     * separator, decimal separator and pattern.
     */
    public Object exec(List args) throws TemplateModelException {
        String input = args.get(0).toString();
        char groupingSeparator = ',';
        char decimalSeparator = '.';
        String outputPattern = "#,###.00";

        if (args.size() > 1) {
            groupingSeparator = args.get(1).toString().charAt(0);
        }
        if (args.size() > 2) {
            decimalSeparator = args.get(2).toString().charAt(0);
        }
        if (args.size() > 3) {
            outputPattern = args.get(3).toString();
        }

        // Failures are rethrown as a TemplateModelException, including an empty input whose first
        // character cannot be read.
        try {
            return formatMoney(input, groupingSeparator, decimalSeparator, outputPattern);
        } catch (Exception e) {
            throw new TemplateModelException("Unable to format money " + input, e);
        }
    }

    private static String formatMoney(String input, char groupingSeparator, char decimalSeparator, String inputPattern) throws Exception {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        symbols.setGroupingSeparator(groupingSeparator);

        NumberFormat format = new DecimalFormat(inputPattern, symbols);

        String currencyBeforePattern = "([^\\d]+)([\\d\\.\\,]+)";
        String currencyAfterPattern = "([\\d\\.\\,]+)([^\\d]+)";
        // Only the bare-number pattern allows a leading minus.
        String numberPattern = "(-?[\\d\\.\\,]+)";

        if (Character.isDigit(input.charAt(0)) || input.charAt(0) == '-') {
            // With grouping '.' and decimal ',', "-1.000,5" is a bare number and parses to
            // -1000.5.
            if (Character.isDigit(input.charAt(input.length() - 1))) { // no currency, just a regular number
                Matcher matcher = Pattern.compile(numberPattern).matcher(input);

                if (matcher.matches()) {
                    return format.parse(matcher.group(1).trim()).toString();
                }
            } else { // probably currency after value
                // With the defaults, "1,234.50 USD" splits into "1,234.50" and "USD", giving
                // "1234.5 USD".
                Matcher  matcher = Pattern.compile(currencyAfterPattern).matcher(input);

                if (matcher.matches()) {
                    String number = matcher.group(1).trim();
                    String currency = matcher.group(2).trim();

                    return format.parse(number) + " " + parseCurrency(currency);
                }
            }
        } else { // probably currency before value
            // "US$ 20" splits into "US$" and "20", and parseCurrency's fallbacks turn it into "20
            // USD".
            Matcher matcher = Pattern.compile(currencyBeforePattern).matcher(input);

            if (matcher.matches()) {
                String currency = matcher.group(1).trim();
                String number = matcher.group(2).trim();

                return format.parse(number) + " " + parseCurrency(currency);
            }
        }

        return input;
    }

    /**
     * Tries a valid ISO 4217 code through Currency first. It then tries the default locale's
     * currency symbol, then a few fixed spellings that map to EUR or USD. Anything else is
     * returned as given, and the symbol and spelling checks ignore case.
     */
    private static String parseCurrency(String currency) {
        try {
            return Currency.getInstance(currency).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            try {
                // Currency.getInstance(Locale) throws when the default locale has no country. That
                // exception is caught so the fixed spellings are still tried.
                Currency localCurrency = Currency.getInstance(Locale.getDefault());
                if (localCurrency.getSymbol().equalsIgnoreCase(currency)) {
                    return localCurrency.getCurrencyCode();
                }
            } catch (IllegalArgumentException e1) {
                // ignored
            }

            if (currency.equalsIgnoreCase("\u00e2\u201a\u00ac")) return "EUR";
            if (currency.equalsIgnoreCase("euro")) {
                return "EUR";
            } else if (currency.equalsIgnoreCase("US$")) {
                return "USD";
            } else {
                return currency;
            }
        }
    }
}
