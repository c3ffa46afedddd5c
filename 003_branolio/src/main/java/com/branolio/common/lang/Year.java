/*
 * A Joda-Time partial holding only a year field. Constructors fill the single value from the
 * current time, an instant, a calendar or a parsed date. Every modifying method returns a new Year
 * built over an updated copy of the value array. getField maps index 0 to the chronology's year
 * field, which the plus, minus and with methods and YearProperty use to add or set the value under
 * that field's range rules. toInterval turns the year into a span from January 1 to the next
 * January 1 in a zone, and toString prints it through ISO or pattern formatters.
 */
package com.branolio.common.lang;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;
import org.joda.time.ReadablePeriod;
import org.joda.time.base.BasePartial;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.field.AbstractPartialFieldProperty;
import org.joda.time.field.FieldUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class Year extends BasePartial implements ReadablePartial {

	/**
	 * Shared by every instance; getFieldTypes hands out a clone so callers cannot alter it.
	 */
	private static final DateTimeFieldType[] FIELD_TYPES = new DateTimeFieldType[] {
			DateTimeFieldType.year(),
	};
	
	public static final int YEAR = 0;

	public static Year now() {
		return new Year();

	}

	public static Year now(DateTimeZone zone) {
		if (zone == null) {
			throw new NullPointerException("Zone must not be null");
		}
		return new Year(zone);
	}

	public static Year now(Chronology chronology) {
		if (chronology == null) {
			throw new NullPointerException("Chronology must not be null");
		}
		return new Year(chronology);
	}

	public static Year parse(String str) {
		return parse(str, ISODateTimeFormat.localDateParser());
	}

	public static Year parse(String str, DateTimeFormatter formatter) {
		// Reads a full local date and keeps only its year, so "2015-06-30" gives 2015.
		LocalDate date = formatter.parseLocalDate(str);
		return new Year(date.getYear());
	}

	public static Year fromCalendarFields(Calendar calendar) {
		if (calendar == null) {
			throw new IllegalArgumentException("The calendar must not be null");
		}
		return new Year(
				calendar.get(Calendar.YEAR)
				);
	}

	public Year() {
		super();
	}

	public Year(DateTimeZone zone) {
		super(ISOChronology.getInstance(zone));
	}

	public Year(Chronology chronology) {
		super(chronology);
	}

	public Year(long instant) {
		super(instant);
	}

	public Year(long instant, Chronology chronology) {
		super(instant, chronology);
	}

	/**
	 * The instant is converted by Joda's converters, and strings are read with the ISO local date
	 * parser.
	 */
	public Year(Object instant) {
		super(instant, null, ISODateTimeFormat.localDateParser());
	}

	public Year(Object instant, Chronology chronology) {
		super(instant, DateTimeUtils.getChronology(chronology), ISODateTimeFormat.localDateParser());
	}

	public Year(int year) {
		this(year, null);
	}

	public Year(int year, Chronology chronology) {
		super(new int[] {year}, chronology);
	}

	/**
	 * Package-level copy constructors used by the modifiers: the first keeps the chronology and
	 * takes new values, the second keeps the values under a new chronology.
	 */
	Year(Year partial, int[] values) {
		super(partial, values);
	}

	Year(Year partial, Chronology chronology) {
		super(partial, chronology);
	}

	private Object toUtc() {
		// Returns a copy under the UTC form of the chronology when its zone is not already UTC.
		if (DateTimeZone.UTC.equals(getChronology().getZone()) == false) {
			return new Year(this, getChronology().withUTC());
		}
		return this;
	}

	public int size() {
		return 1;
	}
	protected DateTimeField getField(int index, Chronology chrono) {
		switch (index) {
		case YEAR:
			return chrono.year();
		default:
			throw new IndexOutOfBoundsException("Invalid index: " + index);
		}
	}

	public DateTimeFieldType getFieldType(int index) {
		return FIELD_TYPES[index];
	}

	public DateTimeFieldType[] getFieldTypes() {
		return FIELD_TYPES.clone();
	}

	public Year withChronologyRetainFields(Chronology newChronology) {
		newChronology = DateTimeUtils.getChronology(newChronology);
		// Normalizing to UTC before the identity check lets a chronology that differs only by zone
		// return this unchanged; otherwise validate throws if the year falls outside the new
		// chronology's range.
		newChronology = newChronology.withUTC();
		if (newChronology == getChronology()) {
			return this;
		} else {
			Year newPartial = new Year(this, newChronology);
			newChronology.validate(newPartial, getValues());
			return newPartial;
		}
	}

	public Year withField(DateTimeFieldType fieldType, int value) {
		int index = indexOfSupported(fieldType);
		// An unchanged value returns the same instance; indexOfSupported throws
		// IllegalArgumentException for any field type other than year.
		if (value == getValue(index)) {
			return this;
		}
		int[] values = getValues();
		values = getField(index).set(this, index, values, value);
		return new Year(this, values);
	}

	public Year withFieldAdded(DurationFieldType fieldType, int amount) {
		int index = indexOfSupported(fieldType);
		if (amount == 0) {
			return this;
		}
		int[] values = getValues();
		values = getField(index).add(this, index, values, amount);
		return new Year(this, values);
	}

	public Year withPeriodAdded(ReadablePeriod period, int scalar) {
		if (period == null || scalar == 0) {
			return this;
		}
		int[] newValues = getValues();
		for (int i = 0; i < period.size(); i++) {
			DurationFieldType fieldType = period.getFieldType(i);
			// Period fields without a matching field here get index -1 and are skipped, so 2020
			// plus two years and five months gives 2022; safeMultiply throws ArithmeticException
			// on int overflow.
			int index = indexOf(fieldType);
			if (index >= 0) {
				newValues = getField(index).add(this, index, newValues, FieldUtils.safeMultiply(period.getValue(i), scalar));
			}
		}
		return new Year(this, newValues);
	}

	public Year plus(ReadablePeriod period) {
		return withPeriodAdded(period, 1);
	}

	public Year plusYears(int years) {
		return withFieldAdded(DurationFieldType.years(), years);
	}

	public Year minus(ReadablePeriod period) {
		return withPeriodAdded(period, -1);
	}

	public Year minusYears(int years) {
		// safeNegate throws ArithmeticException for Integer.MIN_VALUE instead of silently
		// overflowing.
		return withFieldAdded(DurationFieldType.years(), FieldUtils.safeNegate(years));
	}

	public LocalDate toLocalDate(int monthOfYear, int dayOfMonth) {
		return new LocalDate(getYear(), monthOfYear, dayOfMonth, getChronology());
	}

	public Interval toInterval() {
		return toInterval(null);
	}

	public Interval toInterval(DateTimeZone zone) {
		// A null zone resolves to the default zone, and the end is the exclusive start of the
		// following year, so 2020 spans 2020-01-01T00:00 up to 2021-01-01T00:00.
		zone = DateTimeUtils.getZone(zone);
		DateTime start = this.toLocalDate(1, 1).toDateTimeAtStartOfDay(zone);
		DateTime end = this.plusYears(1).toLocalDate(1, 1).toDateTimeAtStartOfDay(zone);
		return new Interval(start, end);
	}

	public int getYear() {
		return getValue(0);
	}

	public Year withYear(int year) {
		int[] values = getValues();
		// Sets the year through the chronology's year field, which rejects values outside its
		// range.
		values = getChronology().year().set(this, YEAR, values, year);
		return new Year(this, values);
	}

	public YearProperty property(DateTimeFieldType type) {
		return new YearProperty(this, indexOfSupported(type));
	}

	public YearProperty year() {
		return new YearProperty(this, 0);

	}
	
	/**
	 * Binds a Year to a field index so callers can read or change that field; every modifier
	 * returns a new Year and leaves the bound one untouched.
	 */
	public static class YearProperty extends AbstractPartialFieldProperty implements Serializable {

		private static final long serialVersionUID = 5727734012190224363L;

		private final Year iYear;
		private final int iFieldIndex;

		YearProperty(Year year, int fieldIndex) {
			super();
			iYear = year;
			iFieldIndex = fieldIndex;
		}

		public DateTimeField getField() {
			return iYear.getField(iFieldIndex);
		}

		protected ReadablePartial getReadablePartial() {
			return iYear;
		}

		public Year getYear() {
			return iYear;
		}

		public int get() {
			return iYear.getValue(iFieldIndex);
		}

		public Year addYears(int years) {
			int[] values = iYear.getValues();
			values = getField().add(iYear, iFieldIndex, values, years);
			return new Year(iYear, values);
		}

		public Year addWrapYears(int years) {
			int[] values = iYear.getValues();
			// Unlike addYears, the value wraps around within the field's minimum and maximum
			// instead of failing at the edge.
			values = getField().addWrapField(iYear, iFieldIndex, values, years);
			return new Year(iYear, values);
		}

		public Year setYear(int value) {
			int[] values = iYear.getValues();
			values = getField().set(iYear, iFieldIndex, values, value);
			return new Year(iYear, values);
		}

		public Year setAsText(String text, Locale locale) {
			int[] values = iYear.getValues();
			// The year field parses the text in the given locale before setting the value.
			values = getField().set(iYear, iFieldIndex, values, text, locale);
			return new Year(iYear, values);
		}

		public Year setAsText(String text) {
			return setAsText(text, null);
		}
	}
	
	public String toString() {
		// Prints through the ISO year formatter, so 2020 gives "2020".
		return ISODateTimeFormat.year().print(this);
	}
	
	public String toString(String pattern) {
		// A null pattern falls back to the ISO form from toString().
		if (pattern == null) {
			return toString();
		}
		return DateTimeFormat.forPattern(pattern).print(this);
	}
	
	public String toString(String pattern, Locale locale) throws IllegalArgumentException {
		if (pattern == null) {
			return toString();
		}
		// Same pattern printing as toString(String), with month and day names taken from the given
		// locale.
		return DateTimeFormat.forPattern(pattern).withLocale(locale).print(this);
	}
}
