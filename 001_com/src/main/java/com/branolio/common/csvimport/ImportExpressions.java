/*
 * Converts between a field's source column plus a chosen source format and the FreeMarker
 * expression that CSVImporter evaluates. buildExpression writes the expression, and extractColumn
 * and extractFormat read the column and format back out of a stored expression by matching its
 * text. Any change to an expression shape in buildExpression therefore needs the matching change
 * in the extract methods. getParsePatterns supplies the format names that buildExpression
 * understands.
 */
package com.branolio.common.csvimport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImportExpressions {

  /**
   * Returns the alternative source formats offered for a type. The date and time entries are
   * passed straight to FreeMarker's ?date, ?time and ?datetime built-ins. The other entries are
   * keys matched exactly in buildExpression.
   */
  public static String[] getParsePatterns(FieldType type) {
    if (type.equals(FieldType.DATE))
      return new String[]{
          "yyyy-M-d",
          "yyyy. M. d",
          "yyyy.M.d",
          "yyyy.MM.dd.",
          "yyyy.d.M",
          "yyyy/M/d",
          "yyyy/MM/dd",
          "M/d/yyyy",
          "MM-dd-yyyy",
          "MM/dd/yyyy",
          "d-M-yyyy",
          "d.M.yyyy",
          "d.M.yyyy.",
          "d.MM.yyyy",
          "d/M/yyyy",
          "d/MM/yyyy",
          "dd-MM-yyyy",
          "dd.MM.yyyy",
          "dd.MM.yyyy.",
          "dd/MM/yyyy"
      };
    else if (type.equals(FieldType.TIME))
      return new String[]{
          "d/M/yy hh:mm a",
          "hh:mm a",
          "hh:mm:ss a",
          "HH:mm"
      };
    else if (type.equals(FieldType.DATETIME))
      return new String[]{
          "dd/MM/yyyy HH:mm:ss",
          "MM/dd/yyyy hh:mm:ss a"
      };
    else if (type.equals(FieldType.DURATION))
      return new String[]{
          "H.H",
          "H:M",
          "H:M:S",
          "M",
          "M.M",
          "S"
      };
    else if (type.equals(FieldType.BOOLEAN))
      return new String[]{
          "yes,no",
          "Y,N"
      };
    else if (type.equals(FieldType.MONEY))
      return new String[]{
          "#,###.##",
          "#.###,##",
      };
    else if (type.equals(FieldType.DISTANCE))
      return new String[]{
          "#,###.##",
          "#.###,##",
      };
    // TEXT has no alternative formats.
    return new String[]{};
  }

  /**
   * A null column gives an empty expression. A null or unrecognised format gives a plain column
   * copy, so the cell is passed through unchanged.
   */
  public static String buildExpression(CSVField field, String column, String format) {
    if (column == null)
      return "";
    column = escapeColumn(column);
    if (format != null) {
      if (field.getType().equals(FieldType.DATE)) {
        return "${column(\"" + column + "\")?date(\"" + format + "\")}";
      } else if (field.getType().equals(FieldType.TIME)) {
        return "${column(\"" + column + "\")?time(\"" + format + "\")}";
      } else if (field.getType().equals(FieldType.DATETIME)) {
        return "${column(\"" + column + "\")?datetime(\"" + format + "\")}";
      } else if (field.getType().equals(FieldType.DURATION)) {
        // Each duration form is rewritten into ISO-8601. Examples: "1:30:15" under H:M:S becomes
        // "1H30:15", then "1H30M15", then PT1H30M15S. "1.5" under M.M becomes 90 and gives PT90S.
        // "0.5" under H.H becomes 1800 and gives PT1800S. The "f" flag replaces only the first
        // colon.
        if (format.equals("S"))
          return "PT${column(\"" + column + "\")}S";
        else if (format.equals("M"))
          return "PT${column(\"" + column + "\")}M";
        else if (format.equals("M.M"))
          return "PT${(column(\"" + column + "\")?number * 60)?c}S";
        else if (format.equals("H.H"))
          return "PT${(column(\"" + column + "\")?number * 3600)?c}S";
        else if (format.equals("H:M"))
          return "PT${column(\"" + column + "\")?replace(\":\", \"H\")}M";
        else if (format.equals("H:M:S"))
          return "PT${column(\"" + column + "\")?replace(\":\", \"H\", \"f\")?replace(\":\", \"M\", \"f\")}S";
      } else if (field.getType().equals(FieldType.BOOLEAN)) {
        // Plain text replacement turns yes into true and no into false. Any other cell text stays
        // as it is and then fails BOOLEAN validation.
        if (format.equals("yes,no"))
          return "${column(\"" + column + "\")?replace(\"yes\", \"true\")?replace(\"no\", \"false\")}";
        else if (format.equals("Y,N"))
          return "${column(\"" + column + "\")?replace(\"Y\", \"true\")?replace(\"N\", \"false\")}";
      } else if (field.getType().equals(FieldType.MONEY)) {
        // With no extra arguments the money function gets the comma-thousands form. The "#.###,##"
        // form passes "." and "," as two additional arguments.
        if (format.equals("#,###.##"))
          return "${money(column(\"" + column + "\"))}";
        else if (format.equals("#.###,##"))
          return "${money(column(\"" + column + "\"), \".\", \",\")}";
      } else if (field.getType().equals(FieldType.DISTANCE)) {
        if (format.equals("#,###.##"))
          return "${distance(column(\"" + column + "\"))}";
        else if (format.equals("#.###,##"))
          return "${distance(column(\"" + column + "\"), \".\", \",\")}";
      }
    }
    // Reached for TEXT fields, for a null format and for unrecognised format names.
    return "${column(\"" + column + "\")}";
  }

  public static String extractColumn(String expression) {
    // Because the leading .* is greedy, the match is the last column("...") call. The captured
    // text may contain backslash escapes, which are then undone, so escapeColumn followed by this
    // method returns the original header.
    Pattern pattern = Pattern.compile(".*column\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\).*");
    Matcher m = pattern.matcher(expression);
    if (m.find())
      return m.group(1).replaceAll("\\\\(.)", "$1");
    return null;
  }

  /**
   * Escapes backslash and quote so the header stays inside the FreeMarker string literal, and
   * escapes "{" so a "${" within a header is not read as interpolation.
   */
  private static String escapeColumn(String column) {
    return column.replace("\\", "\\\\").replace("\"", "\\\"").replace("{", "\\{");
  }

  public static String extractFormat(FieldType type, String expression) {
    if (type.equals(FieldType.DATE)) {
      return extractDateFormat(expression);
    } else if (type.equals(FieldType.TIME)) {
      return extractTimeFormat(expression);
    } else if (type.equals(FieldType.DATETIME)) {
      return extractDateTimeFormat(expression);
    } else if (type.equals(FieldType.DURATION)) {
      return extractDurationFormat(expression);
    } else if (type.equals(FieldType.BOOLEAN)) {
      return extractBooleanFormat(expression);
    } else if (type.equals(FieldType.MONEY)) {
      return extractMoneyFormat(expression);
    } else if (type.equals(FieldType.DISTANCE)) {
      return extractDistanceFormat(expression);
    }
    return null;
  }

  /**
   * Returns the pattern between the quotes of the first ?date("...") in the expression, or null if
   * there is none.
   */
  private static String extractDateFormat(String expression) {
    Pattern pattern = Pattern.compile(".*\\?date\\(\"(.*?)\"\\).*");
    Matcher m = pattern.matcher(expression);
    if (m.find()) {
      return m.group(1);
    }
    return null;
  }

  private static String extractTimeFormat(String expression) {
    Pattern pattern = Pattern.compile(".*\\?time\\(\"(.*?)\"\\).*");
    Matcher m = pattern.matcher(expression);
    if (m.find()) {
      return m.group(1);
    }
    return null;
  }

  private static String extractDateTimeFormat(String expression) {
    Pattern pattern = Pattern.compile(".*\\?datetime\\(\"(.*?)\"\\).*");
    Matcher m = pattern.matcher(expression);
    if (m.find()) {
      return m.group(1);
    }
    return null;
  }

  /**
   * Maps each suffix produced by the duration branch of buildExpression back to its format name.
   */
  private static String extractDurationFormat(String expression) {
    // The more specific suffixes are checked before the generic "}M" and "}S".
    if (expression.endsWith("?replace(\":\", \"H\", \"f\")?replace(\":\", \"M\", \"f\")}S"))
      return "H:M:S";
    else if (expression.endsWith("?replace(\":\", \"H\")}M"))
      return "H:M";
    else if (expression.endsWith("?number * 3600)?c}S"))
      return "H.H";
    else if (expression.endsWith("?number * 60)?c}S"))
      return "M.M";
    else if (expression.endsWith("}M"))
      return "M";
    else if (expression.endsWith("}S"))
      return "S";
    return null;
  }

  private static String extractBooleanFormat(String expression) {
    if (expression.contains("?replace(\"yes\""))
      return "yes,no";
    else if (expression.contains("?replace(\"Y\""))
      return "Y,N";
    return null;
  }

  private static String extractMoneyFormat(String expression) {
    // A money expression without separator arguments ends with "))}". The one with separators ends
    // with a quote before ")}", so "))}" must be tested first, because both end in ")}".
    if (expression.endsWith("))}"))
      return "#,###.##";
    else if (expression.endsWith(")}"))
      return "#.###,##";
    return null;
  }

  private static String extractDistanceFormat(String expression) {
    if (expression.endsWith("))}"))
      return "#,###.##";
    else if (expression.endsWith(")}"))
      return "#.###,##";
    return null;
  }
}
