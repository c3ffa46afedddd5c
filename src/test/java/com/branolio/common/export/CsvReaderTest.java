/*
 * Checks CsvReader against text that CsvWriter produces and against hand-written text. Records
 * come back as string arrays, the line count follows the input's physical lines, and reading past
 * the last record throws EOFException.
 */
package com.branolio.common.export;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.fileformat.CsvWriter;

import java.io.EOFException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * A table written by the exporters' CsvWriter reads back with the same rows.
 */
class CsvReaderTest {

    @Test
    void readsBackWhatCsvWriterWrites() throws Exception {
        // The rows hold a comma, quotes, a line break inside a field and an empty field.
        String[][] rows = {
                { "Client", "Note", "Hours" },
                { "Acme, Inc.", "said \"hi\"", "1:30" },
                { "Two words", "line one\nline two", "" },
        };
        StringWriter out = new StringWriter();
        CsvWriter writer = new CsvWriter(out, 1, ';', '"', true);
        for (String[] row : rows) {
            for (String field : row) {
                writer.writeField(field);
            }
            writer.endRecord();
        }
        writer.close();

        CsvReader reader = new CsvReader(new StringReader(out.toString()), ';', '"', true, true);
        for (String[] row : rows) {
            assertArrayEquals(row, reader.readRecord());
        }
        assertEquals(4, reader.getLineNumber());
        assertThrows(EOFException.class, reader::readRecord);
    }

    @Test
    void skipsEmptyLinesAndTrimsBlanksOutsideDelimiters() throws Exception {
        // One empty line, blanks around quoted fields, and a trailing separator.
        String text = "name;note\n\n \"Smith; John\" ; \" padded \" \nlast;\n";
        CsvReader reader = new CsvReader(new StringReader(text), ';', '"', true, true);
        assertArrayEquals(new String[] { "name", "note" }, reader.readRecord());
        assertArrayEquals(new String[] { "Smith; John", " padded " }, reader.readNext());
        assertEquals(3, reader.getLineNumber());
        // The trailing separator yields a final empty field.
        assertArrayEquals(new String[] { "last", "" }, reader.readRecord());
        assertThrows(EOFException.class, reader::readRecord);
        reader.close();
    }
}
