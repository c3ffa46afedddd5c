package com.branolio.common.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class CsvReaderTest {

    @Test
    void readsDelimitedValuesAcrossSeparatorsQuotesAndLines() throws Exception {
        String text = "name;note\n\n \"Smith; John\" ; \"says \"\"hi\"\"\nand bye\" \nlast;\n";
        CsvReader reader = new CsvReader(new StringReader(text), ';', '"', true, true);
        assertArrayEquals(new String[] { "name", "note" }, reader.readRecord());
        assertArrayEquals(new String[] { "Smith; John", "says \"hi\"\nand bye" }, reader.readRecord());
        assertEquals(4, reader.getLineNumber());
        assertArrayEquals(new String[] { "last", "" }, reader.readNext());
        assertThrows(EOFException.class, reader::readRecord);
        reader.close();
    }
}
