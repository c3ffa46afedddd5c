/*
 * Writes the contents of a JTable into a new xls workbook. export creates the workbook, rebuilds
 * the shared static cell formats, fills sheet 0 through writeSheet, then writes and closes the
 * file. writeSheet puts the column names in row 0 and each table row one row lower, choosing a
 * typed cell by the column's declared class. writeSheet and currencyFormat read the static formats
 * that initFormats sets, so a direct call to writeSheet relies on an earlier export having set
 * them.
 */
package com.branolio.common.export;

import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.timing.Interval;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Exports data in Excel xls format.
 * 
 */
public class ExcelExporter {

    private ExcelExporter() {
    }

    /**
     * Exports data in a {@link JTable} to a new Excel sheet.
     * 
     * @param fileToWrite
     * @param table
     * @throws IOException
     * @throws WriteException
     */
    public static void export(File fileToWrite, JTable table, String sheetName)
            throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(fileToWrite);
        // Rebuilt on every export, so the date, time and currency patterns follow the default
        // locale at the time of that call, and the currency cache starts empty.
        initFormats();
        try {
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            writeSheet(sheet, table);
            // Nothing reaches the file until write; the finally block closes the workbook even
            // when writing a cell throws.
            workbook.write();
        } finally {
            workbook.close();
        }
    }

    private static WritableCellFormat numberFormat;
    private static WritableCellFormat dateFormat;
    private static WritableCellFormat timeFormat;
    /**
     * Keyed by ISO currency code and filled lazily by currencyFormat, so each currency gets one
     * format object per export.
     */
    private static Map<String, WritableCellFormat> formatCache;
    private static final char currencySign = '¤';
    private static final String poundFormat = "[$\u00A3-809]";

    private static void initFormats() {
        numberFormat = new WritableCellFormat(NumberFormats.FLOAT);
        // The pattern is read from the default locale's short date format when it is a
        // SimpleDateFormat; otherwise a fixed yyyy/MM/dd pattern is used.
        if (DateFormat.getDateInstance(DateFormat.SHORT) instanceof SimpleDateFormat)
            dateFormat = new WritableCellFormat(new jxl.write.DateFormat(
                    ((SimpleDateFormat) DateFormat
                            .getDateInstance(DateFormat.SHORT)).toPattern()));
        else
            dateFormat = new WritableCellFormat(new jxl.write.DateFormat(
                    "yyyy/MM/dd"));
        // Same choice for times, with HH:mm as the fallback.
        if (DateFormat.getTimeInstance(DateFormat.SHORT) instanceof SimpleDateFormat)
            timeFormat = new WritableCellFormat(new jxl.write.DateFormat(
                    ((SimpleDateFormat) DateFormat
                            .getTimeInstance(DateFormat.SHORT)).toPattern()));
        else
            timeFormat = new WritableCellFormat(
                    new jxl.write.DateFormat("HH:mm"));

        formatCache = new HashMap<String, WritableCellFormat>();
    }

    /**
     * The cell type follows the column's declared class, not the runtime class of the value, and
     * the value is cast to that class. For example, table row 0, column 2 lands in sheet column 2,
     * row 1.
     */
    public static void writeSheet(WritableSheet sheet, JTable table)
            throws IOException, WriteException {

        // Write column headers
        for (int i = 0; i < table.getColumnCount(); i++) {
            sheet.addCell(new Label(i, 0, table.getColumnName(i)));
        }

        // Write table contents
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int col = 0; col < table.getColumnCount(); col++) {
                Object val = table.getValueAt(row, col);
                Class cls = table.getColumnClass(col);
                if (val == null) {
                    // Null values become empty text cells, whatever the column class.
                    sheet.addCell(new Label(col, row + 1, ""));
                } else if (cls.equals(BigDecimal.class)) {
                    BigDecimal d = (BigDecimal) val;
                    // Stored as a double-valued number cell with the float format.
                    sheet.addCell(new jxl.write.Number(col, row + 1, d.doubleValue(),
                            numberFormat));
                } else if (cls.equals(Money.class)) {
                    Money m = (Money) val;
                    Currency c = m.getCurrency();
                    sheet.addCell(new jxl.write.Number(col, row + 1, m.getAmount()
                            .doubleValue(), currencyFormat(c)));
                } else if (cls.equals(MoneyBag.class)) {
                    MoneyBag mb = (MoneyBag) val;
                    // A bag holding a single currency becomes a numeric currency cell. Any other
                    // bag is written as its text form.
                    if (mb.getCurrencies().size() == 1) {
                        Money m = mb.contents().toArray(new Money[0])[0];
                        Currency c = m.getCurrency();
                        sheet.addCell(new jxl.write.Number(col, row + 1, m.getAmount()
                                .doubleValue(), currencyFormat(c)));
                    } else {
                        String s = mb.toString();
                        sheet.addCell(new Label(col, row + 1, s));
                    }
                } else if (cls.equals(java.util.Date.class)) {
                    java.util.Date date = (java.util.Date) val;
                    sheet.addCell(new DateTime(col, row + 1, date, dateFormat));
                }
                else if (cls.equals(DateCopy.class)) {
                    java.util.Date date = (java.util.Date) val;
                    sheet.addCell(new DateTime(col, row + 1, date, timeFormat));
                }
                else if (cls.equals(Interval.class)) {
                    Interval i = (Interval) val;
                    // The elapsed time is divided by 1000 before formatting, so 90500 becomes 90
                    // seconds, written as clock text rather than a number.
                    sheet.addCell(new Label(col, row + 1, DurationFormat
                            .formatClock(i.getElapsedTime() / 1000, false)));
                }
                else if (cls.equals(org.joda.time.Duration.class)) {
                    org.joda.time.Duration d = (org.joda.time.Duration) val;
                    sheet.addCell(new Label(col, row + 1, DurationFormat
                            .formatClock(d.getStandardSeconds(), false)));
                } else if (cls.equals(File.class)) {
                    File f = (File) val;
                    // File values become hyperlink cells instead of labels.
                    sheet.addHyperlink(new WritableHyperlink(col, row + 1, f));
                } else if (cls.equals(Boolean.class)) {
                    Boolean val2 = (Boolean) val;
                    sheet.addCell(new jxl.write.Boolean(col, row + 1, val2));
                } else {
                    String s = val.toString();
                    sheet.addCell(new Label(col, row + 1, s));
                }
            }
        }
    }

    /**
     * Builds the currency cell format from the default locale's currency pattern by replacing each
     * currency sign with a spreadsheet currency token. USD, JPY and GBP get fixed tokens, EUR
     * picks one by the symbol's position, and other currencies use their plain symbol. For
     * example, with the pattern ¤#,##0.00 and USD, the result is [$$-409]#,##0.00.
     */
    private static WritableCellFormat currencyFormat(Currency c) {
        WritableCellFormat result = formatCache.get(c.getCurrencyCode());
        if (result == null) {
            String basePattern = ((DecimalFormat) NumberFormat
                    .getCurrencyInstance()).toPattern();
            String symbol = null;
            String currencyCode = c.getCurrencyCode();
            if (currencyCode.equals("USD")) {
                symbol = "[$$-409]";
            } else if (currencyCode.equals("JPY")) {
                symbol = "[$\u00A5-411]";
            } else if (currencyCode.equals("GBP")) {
                symbol = "[$\u00A3-809]";
            } else if (currencyCode.equals("EUR")) {
                // A pattern that begins with the currency sign puts the symbol before the amount,
                // so the symbol-first euro token is chosen.
                if (basePattern.indexOf('\u00A4') == 0)
                    symbol = "[$\u20AC-2]"; // symbol first
                else
                    symbol = "[$\u20AC-1]"; // symbol last
            } else { // try default
                // Other currencies take their symbol for the default locale, wrapped in the
                // bracketed token form.
                symbol = "[$" + c.getSymbol() + "]";
            }
            // Every occurrence is replaced, which covers a sign that appears in both the positive
            // and the negative subpattern.
            String pattern = replaceAll(basePattern, "\u00A4", symbol);
            result = new WritableCellFormat(new jxl.write.NumberFormat(pattern,
                    jxl.write.NumberFormat.COMPLEX_FORMAT));
            formatCache.put(currencyCode, result);
        }
        return result;
    }

    /**
     * Replaces every non-overlapping literal occurrence of toFind from left to right. For example,
     * replaceAll("a¤b¤", "¤", "[X]") gives "a[X]b[X]".
     */
    public static String replaceAll(String original, String toFind,
            String substitute) {
        int toFindStart = original.indexOf(toFind);
        if (toFindStart == -1) {
            return original;
        }
        int toFindLength = toFind.length();

        char[] origChars = original.toCharArray();

        int copyFromStart = 0;
        StringBuffer result = new StringBuffer();
        while (toFindStart != -1) {
            result.append(origChars, copyFromStart, toFindStart
                    - copyFromStart);
            result.append(substitute);
            // The search resumes after the end of the match, so the replaced text is never scanned
            // again.
            copyFromStart = toFindStart + toFindLength;
            toFindStart = original.indexOf(toFind, copyFromStart);
        }

        // Copies whatever follows the last match.
        result.append(origChars, copyFromStart, origChars.length
                - copyFromStart);

        return result.toString();
    }

}
