/*
 * Writes a Swing JTable to a CSV file as a header record of column names followed by one record
 * per row, formatting each cell by its column's declared class. exportTable stores the caller's
 * two formats in static fields that writeTable then reads. Those fields keep the last export's
 * formats after it returns and are shared by every caller.
 */
package com.branolio.common.fileformat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

import javax.swing.JTable;

import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.TimeFormats;

public class CsvExporter {

    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private static DateFormat dateTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    private CsvExporter() {
    }


    public static void exportTable(File file, JTable table, DateFormat dateTimeFormat, DateFormat dateFormat) throws IOException {

        // These assignments must come before writeTable, because writeTable reads the static
        // fields and not the parameters.
        CsvExporter.dateTimeFormat = dateTimeFormat;
        CsvExporter.dateFormat = dateFormat;

        PrintWriter out = new PrintWriter(new FileWriter(file));
        CsvWriter csv = new CsvWriter(out, 1, ',', '"', true);

        try {
            writeTable(csv, table);
        } finally {
            csv.close();
            out.close();
        }
        // PrintWriter swallows IOExceptions, so checking the error flag after close is what turns
        // a failed write into an exception.
        if (out.checkError()) {
            throw new IOException("Error writing " + file);
        }
    }

    private static void writeTable(CsvWriter csv, JTable table) throws IOException {

        // output headers
        for (int i = 0; i < table.getColumnCount(); i++) {

            csv.writeField(table.getColumnName(i));
        }
        csv.endRecord();

        for (int i = 0; i < table.getRowCount(); i++) {

            for (int j = 0; j < table.getColumnCount(); j++) {

                Object value = table.getValueAt(i, j);

                Class<?> columnClass = table.getColumnClass(j);
                // The branch is chosen by the column's declared class compared exactly, not by the
                // value's class. A Date value in an Object column therefore falls through to
                // toString.
                if (value == null) {

                    csv.writeField("");
                } else if (columnClass.equals(Date.class)) {

                    Date date = (Date) value;
                    csv.writeField(dateFormat.format(date));
                } else if (columnClass.equals(DateCopy.class)) {

                    Date date = (Date) value;
                    csv.writeField(dateTimeFormat.format(date));
                } else if (columnClass.equals(Duration.class)) {

                    Duration ts = (Duration) value;
                    // Whether the clock text includes seconds follows the date-time format passed
                    // to exportTable.
                    boolean hasSeconds = TimeFormats.hasSecondsField(dateTimeFormat);
                    csv.writeField(TimeFormats.formatClock(ts.getSeconds(), hasSeconds));
                } else {

                    csv.writeField(value.toString());
                }
            }

            csv.endRecord();
        }
    }
}
