/*
 * Writes the rows of a Swing JTable into a new Excel workbook and saves it to a file. export
 * builds the workbook and calls createStyles before writeSheet. createStyles fills static style
 * fields that writeSheet and currencyStyle read, so it must run on a workbook before writeSheet is
 * called for that workbook. writeSheet puts the column names in row 0. It picks each cell's type
 * and format from the column's declared class, not from the value's runtime class. Currency
 * formats are created on demand and cached by currency code for the current workbook.
 */
package com.branolio.common.fileformat;

import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JTable;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.DateFormatConverter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SpreadsheetExporter {

    private SpreadsheetExporter() {

    }

    /**
     * These styles belong to the workbook passed to the last createStyles call, so each export
     * rebuilds them for its own workbook.
     */
    private static CellStyle numberStyle;
    private static CellStyle integerStyle;
    private static CellStyle dateStyle;
    private static CellStyle dateTimeStyle;
    /**
     * Maps currency codes to the style made for that currency, so all cells of one currency share
     * one style instead of adding a style per cell.
     */
    private static Map<String, CellStyle> currencyStyles;

    public static void export(File file, JTable table, String sheetName,
                              DateFormat dateTimeFormat, DateFormat dateFormat) throws IOException {
        // The file stream is closed when the inner block ends, then the workbook is closed. An
        // IOException from either reaches the caller.
        try (Workbook wb = new XSSFWorkbook()) {

            createStyles(wb, dateTimeFormat, dateFormat);
            // Duration columns show seconds only when the date-time pattern contains "ss", which
            // keeps them consistent with the exported timestamps.
            writeSheet(wb, sheetName, table, TimeFormats.hasSecondsField(dateTimeFormat));

            try (FileOutputStream out = new FileOutputStream(file)) {
                wb.write(out);
            }
        }
    }

    private static void createStyles(Workbook wb, DateFormat dateTimeFormat,
                                     DateFormat dateFormat) {
        DataFormat format = wb.createDataFormat();

        numberStyle = wb.createCellStyle();
        // Two decimals with thousands grouping, used for BigDecimal columns.
        numberStyle.setDataFormat(format.getFormat("#,##0.00"));

        integerStyle = wb.createCellStyle();
        // No decimals, used for whole-number columns whose values are stored as doubles.
        integerStyle.setDataFormat(format.getFormat("0"));

        dateStyle = wb.createCellStyle();
        // DateFormatConverter turns the Java date pattern into an Excel number format for the
        // default locale. Dates therefore stay real date cells while looking like the
        // application's format.
        dateStyle.setDataFormat(
                format.getFormat(DateFormatConverter.convert(Locale.getDefault(), dateFormat)));

        dateTimeStyle = wb.createCellStyle();
        dateTimeStyle.setDataFormat(
                format.getFormat(DateFormatConverter.convert(Locale.getDefault(), dateTimeFormat)));

        // Each export gets a fresh cache, since styles made for an earlier workbook do not belong
        // to this one.
        currencyStyles = new HashMap<String, CellStyle>();
    }

    /**
     * Requires createStyles to have run on wb first. Every branch casts the value to its column
     * class, so a non-null value of another type throws ClassCastException.
     */
    public static void writeSheet(Workbook wb, String sheetName, JTable table, boolean withSeconds) throws IOException {
        Sheet sheet = wb.createSheet(sheetName);

        // The header takes row index 0, so table row i is written to sheet row i + 1.
        Row headerRow = sheet.createRow(0);
        for (int col = 0; col < table.getColumnCount(); col++) {
            Cell cell = headerRow.createCell(col);
            cell.setCellValue(table.getColumnName(col));
        }

        for (int row = 0; row < table.getRowCount(); row++) {
            Row r = sheet.createRow(row + 1);

            for (int col = 0; col < table.getColumnCount(); col++) {
                Object value = table.getValueAt(row, col);
                Class<?> columnClass = table.getColumnClass(col);

                // A null value becomes an empty text cell whatever the column type, so the row
                // still has a cell in every column.
                if (value == null) {
                    Cell cell = r.createCell(col);
                    cell.setCellValue("");
                } else if (columnClass.equals(BigDecimal.class)) {
                    BigDecimal n = (BigDecimal)value;
                    Cell cell = r.createCell(col);
                    cell.setCellValue(n.doubleValue());
                    cell.setCellStyle(numberStyle);
                } else if (columnClass.equals(Integer.class) || columnClass.equals(Long.class)
                        || columnClass.equals(Short.class) || columnClass.equals(Byte.class)) {
                    Number n = (Number)value;
                    Cell cell = r.createCell(col);
                    // Byte, Short, Integer and Long values are stored as doubles, because
                    // spreadsheet numeric cells hold doubles; a long above 2^53 loses precision.
                    cell.setCellValue(n.doubleValue());
                    cell.setCellStyle(integerStyle);
                } else if (columnClass.equals(Money.class)) {
                    Money m = (Money)value;
                    Currency c = m.getCurrency();
                    Cell cell = r.createCell(col);
                    cell.setCellValue(m.getAmount().doubleValue());
                    // For example, an amount of 12.50 in EUR is stored as the number 12.5 and
                    // shown with the EUR pattern from CurrencyFormatPattern.
                    cell.setCellStyle(currencyStyle(c, wb));
                } else if (columnClass.equals(MoneyBag.class)) {
                    MoneyBag mb = (MoneyBag)value;
                    // Only a bag with exactly one currency becomes a number. An empty bag, or one
                    // holding several currencies, falls back to its toString text.
                    if (mb.getCurrencies().size() == 1) {
                        // The first Money from contents supplies both the amount and the currency.
                        Money m = mb.contents().toArray(new Money[]{})[0];
                        Currency c = m.getCurrency();
                        Cell cell = r.createCell(col);
                        cell.setCellValue(m.getAmount().doubleValue());
                        cell.setCellStyle(currencyStyle(c, wb));
                    } else {
                        String s = mb.toString();
                        r.createCell(col).setCellValue(s);
                    }
                } else if (columnClass.equals(Date.class)) {
                    Date date = (Date)value;
                    Cell cell = r.createCell(col);
                    cell.setCellValue(date);
                    cell.setCellStyle(dateStyle);
                } else if (columnClass.equals(DateCopy.class)) {
                    Date date = (Date)value;
                    Cell cell = r.createCell(col);
                    cell.setCellValue(date);
                    cell.setCellStyle(dateTimeStyle);
                } else if (columnClass.equals(Duration.class)) {
                    Duration d = (Duration)value;
                    // Durations are written as text, not numbers. For example, 3725 seconds gives
                    // "01:02:05" with seconds, or "01:02" without.
                    r.createCell(col).setCellValue(TimeFormats.formatClock(d.getSeconds(), withSeconds));
                } else if (columnClass.equals(File.class)) {
                    File binFile = (File)value;
                    CreationHelper creationHelper = wb.getCreationHelper();
                    Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.FILE);
                    // The link targets the file's full path as given by File.toString, while the
                    // cell text shows only the last name element.
                    hyperlink.setAddress(binFile.toString());
                    Cell cell = r.createCell(col);
                    cell.setCellValue(binFile.getName());
                    cell.setHyperlink(hyperlink);
                } else if (columnClass.equals(Boolean.class)) {
                    Boolean b = (Boolean)value;
                    r.createCell(col).setCellValue(b);
                } else {
                    String s = value.toString();
                    r.createCell(col).setCellValue(s);
                }
            }
        }
    }

    /**
     * Looks up the style for a currency, or creates it on the given workbook and records it, so
     * createStyles must have initialised currencyStyles first.
     */
    private static CellStyle currencyStyle(Currency currency, Workbook workbook) {
        CellStyle style = currencyStyles.get(currency.getCurrencyCode());
        if (style == null) {
            DataFormat format = workbook.createDataFormat();
            style = workbook.createCellStyle();
            style.setDataFormat(format.getFormat(CurrencyFormatPattern.getCurrencyPattern(currency)));
            currencyStyles.put(currency.getCurrencyCode(), style);
        }

        return style;
    }

}
