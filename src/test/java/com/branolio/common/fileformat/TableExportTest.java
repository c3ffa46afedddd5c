/*
 * Exports one small Swing table through the three exporters and reads each file back with an
 * independent reader: the CSV reader, Apache POI for XLSX, and JExcelApi for XLS. table() builds a
 * fresh JTable for every use, so each export and each expected value starts from the same rows.
 * The shared DATE and TIME formats go both to the exporters and into the expected strings, so the
 * assertions follow whatever the formats produce. The CSV tests cover quoting of commas, embedded
 * quotes and line breaks. The XLS test checks that a seven-digit amount keeps its cents.
 */
package com.branolio.common.fileformat;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.export.CsvReader;
import com.branolio.common.money.Money;

import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Currency;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A table exported to CSV, XLS and XLSX, as the table's export action does, reads back with the
 * same rows.
 */
class TableExportTest {

    /**
     * A fixed instant, used both as a table cell and as the expected value read back from every
     * format.
     */
    private static final Date DAY = new Date(1700000000000L);
    /**
     * Handed to the exporters and also used to build the expected CSV text, so the two sides
     * cannot drift apart.
     */
    private static final DateFormat DATE = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat TIME = new SimpleDateFormat("HH:mm");

    /**
     * The first row holds a comma in the client name. The second row has embedded quotes and a
     * null date, so quoting and empty cells both get exercised.
     */
    private static JTable table() {
        // The declared column classes are what let the exporters choose a date, duration, money or
        // number form for a cell instead of plain text.
        Class<?>[] classes = { String.class, Date.class, Duration.class, Money.class, Integer.class };
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
                { "Acme, Inc.", DAY, Duration.ofSeconds(5400), Money.valueOf(new BigDecimal("120.50"), Currency.getInstance("USD")), 3 },
                { "Beta \"B\"", null, Duration.ofSeconds(1800), Money.valueOf(new BigDecimal("8"), Currency.getInstance("USD")), 1 },
        }, new Object[] { "Client", "Date", "Time", "Amount", "Count" }) {
            @Override
            public Class<?> getColumnClass(int column) {
                return classes[column];
            }
        };
        return new JTable(model);
    }

    @Test
    void csvReadsBackWithTheSameRows(@TempDir File folder) throws Exception {
        File file = new File(folder, "table.csv");
        // TIME and DATE are passed in this order; the expected strings below use TIME for the
        // duration and DATE for the date.
        CsvExporter.exportTable(file, table(), TIME, DATE);

        // Reads the file back with a comma separator and a double-quote text qualifier; the first
        // readRecord call returns the header.
        CsvReader reader = new CsvReader(new FileReader(file), ',', '"', true, true);
        assertArrayEquals(new String[] { "Client", "Date", "Time", "Amount", "Count" }, reader.readRecord());
        // Duration.ofSeconds(5400) is 90 minutes and is expected as 01:30. The amount is expected
        // exactly as Money.toString gives it.
        assertArrayEquals(new String[] { "Acme, Inc.", DATE.format(DAY), "01:30", table().getValueAt(0, 3).toString(), "3" },
                reader.readRecord());
        // The null date comes back as an empty field, and the escaped quotes in Beta "B" come back
        // unescaped.
        assertArrayEquals(new String[] { "Beta \"B\"", "", "00:30", table().getValueAt(1, 3).toString(), "1" },
                reader.readRecord());
        reader.close();
    }

    @Test
    void spreadsheetsReadBackWithTheSameRows(@TempDir File folder) throws Exception {
        File xlsx = new File(folder, "table.xlsx");
        SpreadsheetExporter.export(xlsx, table(), "Sheet", TIME, DATE);
        try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
            Sheet sheet = wb.getSheet("Sheet");
            // POI row numbers are zero-based, so a last row number of 2 means the header plus two
            // data rows.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("Client", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("Acme, Inc.", sheet.getRow(1).getCell(0).getStringCellValue());
            // Comparing with the original Date means the exporter wrote a real date cell, not
            // formatted text.
            assertEquals(DAY, sheet.getRow(1).getCell(1).getDateCellValue());
            assertEquals(120.5, sheet.getRow(1).getCell(3).getNumericCellValue());
            assertEquals(3, sheet.getRow(1).getCell(4).getNumericCellValue());
            assertEquals("Beta \"B\"", sheet.getRow(2).getCell(0).getStringCellValue());
        }

        File xls = new File(folder, "table.xls");
        ExcelExporter.exportTable(xls, table(), "Sheet", TIME, DATE);
        jxl.Workbook wb = jxl.Workbook.getWorkbook(xls);
        jxl.Sheet sheet = wb.getSheet("Sheet");
        // JExcelApi counts rows rather than giving the last index, so the same three rows show up
        // as 3 here.
        assertEquals(3, sheet.getRows());
        assertEquals("Client", sheet.getCell(0, 0).getContents());
        assertEquals("Acme, Inc.", sheet.getCell(0, 1).getContents());
        // The casts succeed only if the XLS exporter wrote typed date and number cells; jxl's
        // getCell takes the column first, then the row.
        assertEquals(DAY, ((jxl.DateCell) sheet.getCell(1, 1)).getDate());
        assertEquals(120.5, ((jxl.NumberCell) sheet.getCell(3, 1)).getValue());
        assertEquals("Beta \"B\"", sheet.getCell(0, 2).getContents());
        wb.close();
    }

    @Test
    void aMultiLineNoteReadsBackFromCsv(@TempDir File folder) throws Exception {
        File file = new File(folder, "notes.csv");
        // A plain JTable built from arrays reports Object for every column, so the note goes out
        // as text.
        CsvExporter.exportTable(file, new JTable(new Object[][] { { "first\nsecond" } }, new Object[] { "Note" }), TIME, DATE);

        CsvReader reader = new CsvReader(new FileReader(file), ',', '"', true, true);
        reader.readRecord();
        // The embedded newline must survive, which needs the exporter to quote the field and the
        // reader to accept a line break inside quotes.
        assertArrayEquals(new String[] { "first\nsecond" }, reader.readRecord());
        reader.close();
    }

    @Test
    void aLargeAmountKeepsItsCentsInXls(@TempDir File folder) throws Exception {
        // A single Money column, so only the amount's conversion to an XLS number is under test.
        JTable table = new JTable(new DefaultTableModel(new Object[][] {
                { Money.valueOf(new BigDecimal("1234567.89"), Currency.getInstance("USD")) } }, new Object[] { "Amount" }) {
            @Override
            public Class<?> getColumnClass(int column) {
                return Money.class;
            }
        });
        File xls = new File(folder, "amounts.xls");
        ExcelExporter.exportTable(xls, table, "Sheet", TIME, DATE);

        jxl.Workbook wb = jxl.Workbook.getWorkbook(xls);
        // 1234567.89 read back exactly; losing the cents would make this value differ.
        assertEquals(1234567.89, ((jxl.NumberCell) wb.getSheet("Sheet").getCell(0, 1)).getValue());
        wb.close();
    }
}
