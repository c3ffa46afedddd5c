/*
 * Writes a JTable's header and rows to a CSV file, choosing each cell's text from its column's
 * declared class. Dates and times use the formats passed to exportTable, intervals and durations
 * become clock text from seconds, null becomes an empty field, and anything else uses toString.
 * The two formats live in static fields, so each call replaces them for every later or concurrent
 * export.
 */
package com.branolio.common.export;

import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.DurationFormat;
import com.branolio.timing.Interval;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;

import org.joda.time.Duration;

/**
 * Handles writing table data to comma separated fields and exports to csv file thru a csv writer
 *
 */
public class TableCsvExporter {

  private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
  private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

  private TableCsvExporter() {
  }

  public static void exportTable(final File file, final JTable table, final DateFormat time,
          final DateFormat date) throws IOException {
    timeFormat = time;
    dateFormat = date;

    CsvWriter csvWriter = new CsvWriter(new FileWriter(file), 1, ',', '"', true);
    try {
      writeTable(csvWriter, table);
    } finally {
      csvWriter.close();
    }
  }

  private static void writeTable(CsvWriter csvWriter, JTable table) throws IOException {
    for (int i = 0; i < table.getColumnCount(); i++) {
      csvWriter.writeField(table.getColumnName(i));
    }
    csvWriter.writeNewLine();

    for (int rowIndex = 0; rowIndex < table.getRowCount(); rowIndex++) {
      for (int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++) {
        Object objValue = table.getValueAt(rowIndex, columnIndex);
        // The branch follows the column class, not the value's runtime class, so a Date in a
        // column declared as Object prints through toString.
        Class cls = table.getColumnClass(columnIndex);

        if (objValue == null) {
          csvWriter.writeField("");
        } else if (cls.equals(Date.class)) {
          Date date = (Date) objValue;
          csvWriter.writeField(dateFormat.format(date));
        } else if (cls.equals(DateCopy.class)) {
          // The value is cast to Date, so cells in this column must hold Date instances; they
          // print with the time format rather than the date format.
          Date date = (Date) objValue;
          csvWriter.writeField(timeFormat.format(date));
        } else if (cls.equals(Interval.class)) {
          // Elapsed time is divided by 1000 with truncation, so 90500 gives 90.
          csvWriter.writeField(DurationFormat.
                  formatClock(((Interval) objValue).getElapsedTime() / 1000L, false));
        } else if (cls.equals(Duration.class)) {
          csvWriter.writeField(DurationFormat.
                  formatClock(((Duration) objValue).getStandardSeconds(), false));
        } else {
          csvWriter.writeField(objValue.toString());
        }
      }
      csvWriter.writeNewLine();
    }
  }
}
