package com.branolio.common.fileformat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyFormatPattern {

    private static final char CURRENCY_SIGN = '\u00A4';

    private static final String EUR_LCID_1 = "[$â‚¬-1]"; // unicode
    private static final String EUR_LCID_2 = "[$â‚¬-2]";
    private static final String USD_LCID = "[$$-409]";
    private static final String JPY_LCID = "[$Â¥-411]";
    private static final String GBP_LCID = "[$\u00a3-809]";


    /**
     * Creates an appropriate currency format String for EXCEL
     * depending on the currency, the position of the currency
     * symbol and separators.
     */
    public static String getCurrencyPattern(Currency currency) {

        // Digits and separators follow the default locale, and only the symbol follows the given
        // currency. E.g. "¤#,##0.00" becomes "[$X]#,##0.00" for a currency with symbol X and no
        // fixed code. The cast assumes the locale's currency format is a DecimalFormat.
        String pattern = ((DecimalFormat) NumberFormat.getCurrencyInstance()).toPattern();

        String currencyCode = currency.getCurrencyCode();
        String currencySymbol = "[$" + currency.getSymbol() + "]";

        // Windows uses asc II code
        if (currencyCode.equals("USD")) {

            currencySymbol = USD_LCID;
        } else if (currencyCode.equals("JPY")) {

            currencySymbol = JPY_LCID;
        } else if (currencyCode.equals("GBP")) {

            currencySymbol = GBP_LCID;
        } else if (currencyCode.equals("EUR")) {

            // For EUR the code chosen depends on whether the locale pattern starts with the
            // currency sign.
            boolean after = (pattern.indexOf(CURRENCY_SIGN) == 0);
            currencySymbol = after ? EUR_LCID_2 : EUR_LCID_1;
        }

        // replace every currency sign with the currency symbol
        pattern = pattern.replace(String.valueOf(CURRENCY_SIGN), currencySymbol);

        return pattern;
    }

}
