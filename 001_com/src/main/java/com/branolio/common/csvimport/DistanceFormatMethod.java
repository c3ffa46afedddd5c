/*
 * FreeMarker method that normalises a distance written as a number followed by a unit. It parses
 * the number with caller-chosen grouping and decimal separators and returns it in Java's plain
 * number form, followed by a space and the trimmed unit. Input without a trailing unit is returned
 * unchanged.
 */
package com.branolio.common.csvimport;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DistanceFormatMethod implements TemplateMethodModel {
    /**
     * Arguments are the input, then optionally the grouping separator, decimal separator and
     * pattern. Only the first character of each separator argument counts, and they default to ','
     * and '.'.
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

        // Parse failures are rethrown as a TemplateModelException that names the input.
        try {
            return formatDistance(input, groupingSeparator, decimalSeparator, outputPattern);
        } catch (Exception e) {
            throw new TemplateModelException("Unable to format distance " + input, e);
        }
    }

    private static String formatDistance(String input, char groupingSeparator, char decimalSeparator, String inputPattern) throws Exception {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        symbols.setGroupingSeparator(groupingSeparator);

        NumberFormat format = new DecimalFormat(inputPattern, symbols);

        // The whole input must be digits, dots and commas followed by at least one non-digit. With
        // grouping '.' and decimal ',', "1.234,5 km" splits into "1.234,5" and "km" and parses to
        // 1234.5, giving "1234.5 km". "12.5" has no suffix, so it comes back as given.
        Matcher matcher = Pattern.compile("([\\d\\.\\,]+)([^\\d]+)").matcher(input);
        if (matcher.matches()) {
            String number = matcher.group(1).trim();
            String suffix = matcher.group(2).trim();

            // The number is printed through the parsed Number's toString, not through the pattern,
            // so a whole value such as 12 prints as 12.
            return format.parse(number) + " " + suffix;
        }

        return input;
    }
}
