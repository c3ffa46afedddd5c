/*
 * Lists the value types a CSV field can hold. Each type pairs a human-readable pattern with a
 * validate method that throws on values outside the canonical form. The static parse and to
 * helpers turn already validated canonical strings into Date, seconds, boolean, Money or Distance
 * values.
 */
package com.branolio.common.csvimport;

import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public enum FieldType {

  /**
   * TEXT has no branch in validate, so any string is accepted.
   */
  TEXT(null),
  DATE("yyyy-MM-dd"),
  TIME("HH:mm:ss"),
  DATETIME("yyyy-MM-ddTHH:mm:ss"),
  DURATION("PTnHnMnS"),
  BOOLEAN("true,false"),
  /**
   * The currency code and distance unit are read once, when the enum class initialises, so later
   * changes to the defaults are not reflected in these patterns.
   */
  MONEY("####.## " + Money.getDefaultCurrency().getCurrencyCode()),
  DISTANCE("####.## " + Distance.getDefaultDistanceUnit().getCode());

  private String pattern;

  private FieldType(String pattern) {
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }

  /**
   * DATE, TIME and DATETIME accept only ISO local forms. DURATION accepts ISO-8601 durations such
   * as PT1H30M. BOOLEAN accepts "true" or "false" in any case.
   */
  public void validate(String value) throws IllegalArgumentException {
    if (this.equals(DATE)) {
      DateTimeFormatter.ISO_LOCAL_DATE.parse(value);
    } else if (this.equals(TIME)) {
      DateTimeFormatter.ISO_LOCAL_TIME.parse(value);
    } else if (this.equals(DATETIME)) {
      DateTimeFormatter.ISO_LOCAL_DATE_TIME.parse(value);
    } else if (this.equals(DURATION)) {
      Duration.parse(value).toString();
    } else if (this.equals(BOOLEAN)) {
      if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
        throw new IllegalArgumentException("The value '" + value + "' is not a boolean. Boolean values must be either 'true' or 'false'.");
    } else if (this.equals(MONEY)) {
      Money.parseMoney(value);
    } else if (this.equals(DISTANCE)) {
      Distance.parseDistance(value);
    }
  }

  /**
   * The date is placed at midnight in the JVM's default time zone.
   */
  public static Date parseDate(String value) {
    return Date.from(LocalDate.from(DateTimeFormatter.ISO_LOCAL_DATE.parse(value)).atStartOfDay(ZoneId.systemDefault()).toInstant());
  }

  public static Date parseDateTime(String value) {
    return Date.from(LocalDateTime.from(DateTimeFormatter.ISO_LOCAL_DATE_TIME.parse(value)).atZone(ZoneId.systemDefault()).toInstant());
  }

  public static int parseDurationSeconds(String value) {
    return (int) Duration.parse(value).getSeconds();
  }

  /**
   * Any value other than "true", ignoring case, yields false.
   */
  public static boolean parseBoolean(String value) {
    return Boolean.parseBoolean(value);
  }

  public static Money toMoney(String value) {
    return Money.parseMoney(value);
  }

  public static Distance toDistance(String value) {
    return Distance.parseDistance(value);
  }
}
