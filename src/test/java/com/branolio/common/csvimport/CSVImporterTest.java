/*
 * Tests CSV import of time entries and of an expense amount. Each test writes a CSV file into a
 * fresh temp folder and imports it through a CSVFormat whose mappings are template expressions
 * over the header's column names. The import yields one map per data row, from field name to
 * normalized text. Format detection, quoted values, conversion errors naming their row, and
 * negative money amounts are covered.
 */
package com.branolio.common.csvimport;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Time entries read from a CSV file through a format, as the timesheet import wizard does.
 */
class CSVImporterTest {

    @TempDir
    Path dir;

    /**
     * The fields the time-entry formats map; only the description passes false as its second
     * argument.
     */
    private static final List<CSVField> FIELDS = Arrays.asList(
            CSVField.text("client", true, 255),
            CSVField.text("project", true, 255),
            CSVField.date("timeentry.date", true),
            CSVField.time("timeentry.start", true),
            CSVField.duration("timeentry.time", true),
            CSVField.text("timeentry.description", false, 4000));

    private static CSVFormat format(String name, char separator) {
        CSVFormat format = new CSVFormat(name, separator, '"');
        format.addMapping("client", "${column(\"Client\")}");
        format.addMapping("project", "${column(\"Project\")}");
        // dd.MM.yyyy reads 05.03.2024, which is stored as 2024-03-05.
        format.addMapping("timeentry.date", "${column(\"Date\")?date(\"dd.MM.yyyy\")}");
        format.addMapping("timeentry.start", "${column(\"Start\")?time(\"HH:mm\")}");
        // The minutes become an ISO-8601 duration: 90 gives PT90M, which parses to 5400 seconds.
        format.addMapping("timeentry.time", "PT${column(\"Minutes\")}M");
        format.addMapping("timeentry.description", "${column(\"Note\")}");
        return format;
    }

    private File write(String text) throws IOException {
        File file = dir.resolve("entries.csv").toFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void readsEveryRowThroughTheFormatAndDetectsIt() throws Exception {
        // The header names the columns the mappings read; the first note is quoted because it
        // holds a comma and doubled quotes.
        File file = write("Client,Project,Date,Start,Minutes,Note\n"
                + "Acme,Site,05.03.2024,09:00,90,\"Layout, first \"\"draft\"\"\"\n"
                + "Acme,Shop,06.03.2024,13:30,30,Fix\n"
                + "Beta,App,07.03.2024,08:15,45,\n");

        CSVFormat comma = format("comma", ',');
        // The semicolon format comes first in the list, yet the comma format is returned as the
        // same object, so detection checks the file rather than taking the first entry.
        assertSame(comma, CSVImporter.detectFormat(file, FIELDS, Arrays.asList(format("semicolon", ';'), comma)));

        List<Map<String, String>> rows = CSVImporter.importRows(file, FIELDS, comma);
        // The header is not counted, which leaves three rows.
        assertEquals(3, rows.size());
        assertEquals("Acme", rows.get(0).get("client"));
        assertEquals("2024-03-05", rows.get(0).get("timeentry.date"));
        assertEquals("09:00:00", rows.get(0).get("timeentry.start"));
        assertEquals(5400, FieldType.parseDurationSeconds(rows.get(0).get("timeentry.time")));
        assertEquals("Layout, first \"draft\"", rows.get(0).get("timeentry.description"));
        assertEquals("Shop", rows.get(1).get("project"));
        // An empty last field gives an empty string, not a missing value.
        assertEquals("", rows.get(2).get("timeentry.description"));
    }

    @Test
    void reportsTheRowOfABadValue() throws Exception {
        File file = write("Client,Project,Date,Start,Minutes,Note\n"
                + "Acme,Site,05.03.2024,09:00,90,ok\n"
                + "Acme,Site,06.03.2024,10:00,ninety,bad\n");

        IOException e = assertThrows(IOException.class, () -> CSVImporter.importRows(file, FIELDS, format("comma", ',')));
        assertTrue(e.getMessage().contains("timeentry.time"), e.getMessage());
        // Row numbers count the header as row 1, so the second data line, with its minutes spelled
        // out as ninety, is row 3.
        assertTrue(e.getMessage().contains("row 3"), e.getMessage());
    }

    @Test
    void importsANegativeAmountAsNegative() throws Exception {
        // An expense refund, as the expense import maps its amount column.
        File file = write("Amount\n-12.50\n");
        CSVFormat format = new CSVFormat("refunds", ',', '"');
        format.addMapping("expense.amount", "${money(column(\"Amount\"))} USD");

        List<Map<String, String>> rows = CSVImporter.importRows(file, Arrays.asList(CSVField.money("expense.amount", true)), format);
        // money turns -12.50 into -12.5 and keeps the sign, and the text after the expression is
        // appended.
        assertEquals("-12.5 USD", rows.get(0).get("expense.amount"));
    }
}
