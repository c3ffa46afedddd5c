/*
 * Maps CSV files onto a list of fields, with each field's value produced by a FreeMarker template
 * called its mapping expression. detectFormat tries candidate formats against the header and first
 * data row and returns the first one whose expressions evaluate and validate. importRows applies a
 * chosen format to every data row and returns one name-to-value map per row. Both go through
 * evaluateExpression, which exposes the row through the template functions column, money and
 * distance.
 */
package com.branolio.common.csvimport;

import com.branolio.common.export.CsvReader;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVImporter {

  private static Logger logger = LoggerFactory.getLogger(CSVImporter.class.getName());

  /**
   * Returns the first format, in list order, under which every field's expression evaluates and
   * passes its type's validation for the first data row. Any exception only rejects that format.
   * Null means no format fits or the sample could not be read.
   */
  public static CSVFormat detectFormat(File file, List<CSVField> fields, List<CSVFormat> formats) {
    try {
      StringBuffer sb = readSample(file);
      for (CSVFormat format : formats) {
        try {
          char separator = format.getSeparator();
          char textDelimiter = format.getTextDelimiter();
          CsvReader csvParser = new CsvReader(new StringReader(sb.toString()), separator, textDelimiter, true, true);
          String[] columnHeaders = csvParser.readRecord();
          String[] row = csvParser.readRecord();
          for (CSVField field : fields) {
            // A format counts as matching only if every field survives the first data row, so a
            // single bad cell in that row rejects the whole format.
            String value = evaluateExpression(format.getMapping(field.getName()), columnHeaders, row);
            field.getType().validate(value);
          }
          return format;
        } catch (Exception e) {
          logger.debug("The format " + format.getName() + " doesn't work with " + file);
        }
      }
      return null;
    } catch (Exception e) {
      logger.warn("Failed to read file " + file + " to detect the CSV format automatically.", e);
      return null;
    }
  }

  /**
   * Only the header line and the first data line are read, joined by the platform line separator,
   * so detection never parses the rest of the file.
   */
  private static StringBuffer readSample(File file) throws Exception {
    StringBuffer sb = new StringBuffer();
    FileInputStream fis = new FileInputStream(file);
    BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
    // Format is validated against the first two lines.
    sb.append(br.readLine());
    sb.append(System.getProperty("line.separator"));
    sb.append(br.readLine());
    fis.close();
    return sb;
  }

  /**
   * The first record is taken as the header. Each later record yields a map keyed by field name.
   * Any failed field check aborts the whole import with an IOException, and no partial list is
   * returned.
   */
  public static List<Map<String, String>> importRows(File file, List<CSVField> fields, CSVFormat format) throws IOException {
    char separator = format.getSeparator();
    char textDelimiter = format.getTextDelimiter();
    CsvReader csvParser = new CsvReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), separator, textDelimiter, true, true);
    String[] columnHeaders = csvParser.readRecord();

    List<Map<String, String>> rows = new ArrayList<>();
    try {
      // The loop has no exit condition of its own; reading past the last record ends it through
      // the EOFException caught below.
      while (true) {
        String[] row = csvParser.readRecord();

        Map<String, String> instance = new HashMap<>();
        for (CSVField field : fields) {
          // A field without a mapping counts as empty.
          String expression = Objects.toString(format.getMapping(field.getName()), "");
          if (field.isMandatory() && expression.isEmpty())
            throw new IOException("Field '" + field.getName() + "' is mandatory and must have a mapping expression or a fixed value.");

          String value = evaluateExpression(expression, columnHeaders, row);

          // Example: with a limit of 10, a 13-character value fails with "exceeds the 10 character
          // limit by 3 characters".
          if (field.getMaximumLength() != null && value.length() > field.getMaximumLength()) {
            int exceedsBy = value.length() - field.getMaximumLength();
            throw new IOException("The text for field '" + field.getName() + "' at row " + csvParser.getLineNumber() + " exceeds the " + field.getMaximumLength() + " character limit by " + exceedsBy + " characters.");
          }

          try {
            field.getType().validate(value);
          } catch (Exception e) {
            throw new IOException("Invalid value '" + value + "' for field '" + field.getName() + "' of type " + field.getType().toString() + " at row " + csvParser.getLineNumber() + ".");
          }
          instance.put(field.getName(), value);
        }
        rows.add(instance);
      }
    } catch (EOFException e) {
      // End of input reached.
    } catch (TemplateException e) {
      // The failing template's source is named in both the log and the rethrown message, so the
      // user sees which expression broke.
      logger.warn("Can't evaluate expression '" + e.getEnvironment().getMainTemplate() + "' for row " + csvParser.getLineNumber() + ".", e);
      throw new IOException("Can't evaluate expression '" + e.getEnvironment().getMainTemplate() + "' for row " + csvParser.getLineNumber() + ".");
    } finally {
      csvParser.close();
    }
    return rows;
  }

  /**
   * A new configuration and data model are built on every call, so the three functions always see
   * the given header and row. The template's output text is the field value.
   */
  public static String evaluateExpression(String expression, String[] columnHeaders, String[] row) throws IOException, TemplateException {
    Map root = new HashMap();
    root.put("column", new ColumnValueMethod(columnHeaders, row));
    root.put("money", new MoneyFormatMethod());
    root.put("distance", new DistanceFormatMethod());

    Configuration cfg = new Configuration();
    // These settings make the output of the ?date, ?time and ?datetime built-ins print in the ISO
    // shapes that FieldType.validate accepts, whatever format the source cell used.
    cfg.setTimeFormat(FieldType.TIME.getPattern());
    cfg.setDateFormat(FieldType.DATE.getPattern());
    cfg.setDateTimeFormat(FieldType.DATE.getPattern() + "'T'" + FieldType.TIME.getPattern());

    StringWriter out = new StringWriter();
    new Template("", new StringReader(expression), cfg).process(root, out);
    return out.toString();
  }
}
