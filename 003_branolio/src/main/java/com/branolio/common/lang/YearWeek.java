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

/**
 * YearWeek is an immutable partial that represents a weekyear + week-of-weekyear combination.
 */
public final class YearWeek extends BasePartial implements ReadablePartial {

	/** The index of the weekyear field in the field array. */
	public static final int WEEKYEAR = 0;
	/** The index of the week-of-year field in the field array. */
	public static final int WEEK_OF_WEEKYEAR = 1;
	/** The fields. */
	private static final DateTimeFieldType[] FIELD_TYPES = new DateTimeFieldType[] {
			DateTimeFieldType.weekyear(), DateTimeFieldType.weekOfWeekyear() };

	/**
	 * Obtains a <code>YearWeek</code> set to the current week using the default time zone.
	 * <p>
	 * This always uses the ISO chronology.
	 * 
	 * @return the current year-week, never null
	 */
	public static YearWeek now() {
		return new YearWeek();
	}

	/**
	 * Obtains a <code>YearWeek</code> set to the current week using the specified time zone.
	 * <p>
	 * This always uses the ISO chronology.
	 * 
	 * @param zone the zone to use, not null
	 * @return the current year-week, never null
	 */
	public static YearWeek now(DateTimeZone zone) {
		if (zone == null) {
			// Unlike the constructor, which treats a null zone as the default, this factory
			// rejects null.
			throw new NullPointerException("Zone must not be null");
		}
		return new YearWeek(zone);
	}

	/**
	 * Obtains a <code>YearWeek</code> set to the current week using the specified chronology.
	 * 
	 * @param chronology the chronology, not null
	 * @return the current year-week, never null
	 */
	public static YearWeek now(Chronology chronology) {
		if (chronology == null) {
			// Unlike the constructor, which treats null as ISO, this factory rejects null.
			throw new NullPointerException("Chronology must not be null");
		}
		return new YearWeek(chronology);
	}

	/**
	 * Parses a <code>YearWeek</code> from a string in ISO8601 format,
	 * "<code>yyyy-MM-dd</code>".
	 * 
	 * @param str the text to convert to a <code>YearWeek</code>
	 * @return the parsed YearWeek, never null
	 */
	public static YearWeek parse(String str) {
		return parse(str, ISODateTimeFormat.localDateParser());
	}

	/**
	 * Parses a <code>YearWeek</code> from a string in a customized format.
	 * 
	 * @param str the text to convert to a <code>YearWeek</code>
	 * @param formatter the formatter to use, not null
	 * @return the parsed YearWeek, never null
	 * @throws IllegalArgumentException if the string is invalid
	 * @see org.joda.time.format.DateTimeFormat
	 */
	public static YearWeek parse(String str, DateTimeFormatter formatter) {
		LocalDate date = formatter.parseLocalDate(str);
		// The weekyear and week come from the parsed date, not from its calendar year.
		// "2010-01-01" gives 2009-W53 because that Friday falls in the last ISO week of 2009.
		return new YearWeek(date.getWeekyear(), date.getWeekOfWeekyear());
	}

	/**
	 * Extracts <code>YearWeek</code> from a <code>Calendar</code> instance.
	 * <p>
	 * This method picks the values from the get(Calendar.YEAR) and get(Calendar.WEEK_OF_YEAR)
	 * fields, moving the year by one where the week belongs to the previous or following year.
	 * Developers should therefore use this method with care.
	 * 
	 * @param calendar the calendar to extract field values from
	 * @return the created YearWeek
	 * @throws IllegalArgumentException if the calendar is null or if the week of week year value is
	 *             invalid
	 */
	public static YearWeek fromCalendarFields(Calendar calendar) {
		if (calendar == null) {
			throw new IllegalArgumentException("The calendar must not be null");
		}
		int year = calendar.get(Calendar.YEAR);
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		int month = calendar.get(Calendar.MONTH);
		if (month == Calendar.JANUARY && week >= 52) {
			year--;
		} else if (month == Calendar.DECEMBER && week == 1) {
			year++;
		}
		return new YearWeek(year, week);
	}

	// -----------------------------------------------------------------------
	/**
	 * Constructs a <code>YearWeek</code> set to the current system millisecond time using ISOChronology in
	 * the default time zone.
	 */
	public YearWeek() {
		super();
	}

	/**
	 * Constructs a <code>YearWeek</code> set to the current system millisecond time using ISOChronology in
	 * the specified time zone.
	 * 
	 * @param zone the time zone, null means default zone
	 */
	public YearWeek(DateTimeZone zone) {
		// The zone only decides which date is current; a null zone means the default zone.
		super(ISOChronology.getInstance(zone));
	}

	/**
	 * Constructs a <code>YearWeek</code> set to the current system millisecond time using the specified
	 * chronology.
	 * 
	 * @param chronology the chronology, null means ISOChronology in the default zone
	 */
	public YearWeek(Chronology chronology) {
		super(chronology);
	}

	// -----------------------------------------------------------------------
	/**
	 * Constructs a <code>YearWeek</code> from a <code>long</code> instant picking out the weekyear and
	 * week fields using the ISOChronology in the default time zone.
	 * 
	 * @param instant the milliseconds from 1970-01-01T00:00:00Z to extract the week-year from
	 */
	public YearWeek(long instant) {
		// The instant is read in the default zone, so near midnight at a week boundary the week
		// depends on that zone.
		super(instant);
	}

	/**
	 * Constructs a <code>YearWeek</code> from a <code>long</code> instant picking out the weekyear and
	 * week fields using the specified chronology.
	 * 
	 * @param instant the milliseconds from 1970-01-01T00:00:00Z to extract the week-year from
	 * @param chronology the chronology to use, null means ISOChronology in the default zone
	 */
	public YearWeek(long instant, Chronology chronology) {
		super(instant, chronology);
	}

	// -----------------------------------------------------------------------
	/**
	 * Constructs a <code>YearWeek</code> from an <code>Object</code> using the ISOChronology in the
	 * default time zone.
	 * <p>
	 * The recognised object types are defined in {@link org.joda.time.convert.ConverterManager
	 * ConverterManager} and include ReadableInstant, String, Calendar and Date.
	 * 
	 * @param instant the object to extract the week-year from, null means now
	 * @throws IllegalArgumentException if the week and year values are invalid
	 */
	public YearWeek(Object instant) {
		// Strings go through the ISO local date parser, and the weekyear and week are taken from
		// the resulting date.
		super(instant, null, ISODateTimeFormat.localDateParser());
	}

	/**
	 * Constructs a <code>YearWeek</code> from an <code>Object</code> using the specified chronology.
	 * <p>
	 * The recognised object types are defined in {@link org.joda.time.convert.ConverterManager
	 * ConverterManager} and include ReadableInstant, String, Calendar and Date.
	 * 
	 * @param instant the object to extract the week-year from, null means now
	 * @param chronology the chronology, null means ISOChronology in the default zone
	 * @throws IllegalArgumentException if the week and year values are invalid
	 */
	public YearWeek(Object instant, Chronology chronology) {
		// A null chronology becomes ISO in the default zone before the fields are extracted.
		super(instant, DateTimeUtils.getChronology(chronology), ISODateTimeFormat.localDateParser());
	}

	// -----------------------------------------------------------------------
	/**
	 * Constructs a <code>YearWeek</code> from two values specifying the week-year and week-of-weekyear.
	 * 
	 * @param weekyear the week-year
	 * @param weekOfWeekyear the week-of-weekyear
	 * @throws IllegalArgumentException if the values are invalid
	 */
	public YearWeek(int weekyear, int weekOfWeekyear) {
		this(weekyear, weekOfWeekyear, null);
	}

	/**
	 * Constructs a <code>YearWeek</code> from two values specifying the week-year and week-of-weekyear
	 * in a specified chronology.
	 * 
	 * @param weekyear the week-year
	 * @param weekOfWeekyear the week-of-weekyear
	 * @param chronology the chronology, null means ISOChronology
	 * @throws IllegalArgumentException if the values are invalid
	 */
	public YearWeek(int weekyear, int weekOfWeekyear, Chronology chronology) {
		// BasePartial checks both values against the chronology, and a null chronology means ISO.
		// new YearWeek(2010, 53) throws IllegalArgumentException because ISO weekyear 2010 has
		// only 52 weeks.
		super(new int[] { weekyear, weekOfWeekyear }, chronology);
	}

	// -----------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param partial the partial to base this one on
	 * @param values the new values array
	 */
	YearWeek(YearWeek partial, int[] values) {
		// Reuses the chronology of the given partial and stores the values without checking them.
		// Callers must pass arrays already produced by a field set or add.
		super(partial, values);
	}

	/**
	 * Constructor.
	 * 
	 * @param partial the partial to base this one on
	 * @param chrono the chronology to use
	 */
	YearWeek(YearWeek partial, Chronology chrono) {
		// Keeps the values and swaps the chronology without validation; withChronologyRetainFields
		// validates afterwards.
		super(partial, chrono);
	}

	// -----------------------------------------------------------------------

	/**
	 * Gets a copy of this YearWeek with the chronology set to UTC, keeping the same
	 * field values.
	 * 
	 * @return the year-week with the UTC chronology
	 */
	private Object toUtc() {
		if (!DateTimeZone.UTC.equals(getChronology().getZone())) {
			return new YearWeek(this, getChronology().withUTC());
		} else {
			return this;
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets the number of fields in this partial, which is two.
	 * 
	 * @return the field count
	 */
	public int size() {
		return 2;
	}

	/**
	 * Gets the field for a specific index in the chronology specified.
	 * <p>
	 * This method must not use any instance variables.
	 * 
	 * @param index the index to retrieve
	 * @param chrono the chronology to use
	 * @return the field
	 */
	protected DateTimeField getField(int index, Chronology chrono) {
		// The cases must follow the order of FIELD_TYPES, weekyear before week, because the week's
		// range is checked against the weekyear before it.
		switch (index) {
		case WEEKYEAR:
			return chrono.weekyear();
		case WEEK_OF_WEEKYEAR:
			return chrono.weekOfWeekyear();
		default:
			throw new IndexOutOfBoundsException("Invalid index: " + index);
		}
	}

	/**
	 * Gets the field type at the specified index.
	 * 
	 * @param index the index to retrieve
	 * @return the field at the specified index
	 * @throws IndexOutOfBoundsException if the index is invalid
	 */
	public DateTimeFieldType getFieldType(int index) {
		// Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException, which is a subtype of
		// the documented exception.
		return FIELD_TYPES[index];
	}

	/**
	 * Gets the field types, which is a copy of the array.
	 * 
	 * @return the array of field types
	 */
	public DateTimeFieldType[] getFieldTypes() {
		// The clone keeps callers from altering the shared static array.
		return FIELD_TYPES.clone();
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets a copy of this YearWeek with the specified chronology in UTC. This <code>YearWeek</code> is
	 * returned untouched if it already uses that chronology.
	 * <p>
	 * The field values are retained and validated against the new chronology.
	 * 
	 * @param newChronology the new chronology, null means ISO
	 * @return a copy of this YearWeek with a different chronology
	 * @throws IllegalArgumentException if the values are invalid for the new chronology
	 */
	public YearWeek withChronologyRetainFields(Chronology newChronology) {
		newChronology = DateTimeUtils.getChronology(newChronology).withUTC();
		// The new chronology is reduced to its UTC form to match how the partial keeps its
		// chronology. The identity check then returns this when only the zone differs.
		if (newChronology == getChronology()) {
			return this;
		} else {
			YearWeek newPartial = new YearWeek(this, newChronology);
			// The copy was built without checks, so its values are validated here against the new
			// chronology. Week 53 throws IllegalArgumentException where that weekyear has 52
			// weeks.
			newChronology.validate(newPartial, getValues());
			return newPartial;
		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets a copy of this year-week with the specified field set to a new value.
	 * <p>
	 * For example, if the field type is <code>weekOfWeekyear</code> then the YearWeek object returned
	 * will have the week-of-weekyear field set to the value specified. If the field type is
	 * <code>weekyear</code> then the YearWeek object returned will have the week-year field set to the
	 * value specified.
	 * <p>
	 * The set is performed using the
	 * {@link DateTimeField#set(org.joda.time.ReadablePartial, int, int[], int)} method on YearWeek.
	 * 
	 * @param fieldType the field type to set, not null
	 * @param value the value to set
	 * @return a copy of this YearWeek with the field set
	 * @throws IllegalArgumentException if the value is invalid
	 */
	public YearWeek withField(DateTimeFieldType fieldType, int value) {
		int index = indexOfSupported(fieldType);
		// Setting the value already held returns this instance without a copy.
		if (value == getValue(index)) {
			return this;
		}
		int[] newValues = getValues();
		newValues = getField(index).set(this, index, newValues, value);
		return new YearWeek(this, newValues);
	}

	// -----------------------------------------------------------------------
	/**
	 * Returns a new instance with the specified duration added.
	 * 
	 * @param durationType the type of duration to add, not null
	 * @param amount the amount to add
	 * @return the new instance
	 * @throws IllegalArgumentException if the duration type is not supported
	 */
	public YearWeek withFieldAdded(DurationFieldType durationType, int amount) {
		int index = indexOfSupported(durationType);
		// A zero amount still checks that the type is supported before returning this.
		if (amount == 0) {
			return this;
		}
		int[] newValues = getValues();
		// Adding weeks carries into the weekyear, so 2009-W53 plus one week is 2010-W01. Only
		// weekyears and weeks are accepted; any other duration type makes indexOfSupported throw
		// IllegalArgumentException.
		newValues = getField(index).add(this, index, newValues, amount);
		return new YearWeek(this, newValues);
	}

	/**
	 * Returns a new instance with the specified period added.
	 * 
	 * @param period the period to add
	 * @param scalar the amount to add, the scalar is often 1 but may be another value for subtraction
	 *            or larger adds
	 * @return the new instance
	 */
	public YearWeek withPeriodAdded(ReadablePeriod period, int scalar) {
		// A null period or a zero scalar returns this instance unchanged.
		if (period == null || scalar == 0) {
			return this;
		}
		int[] newValues = getValues();
		for (int i = 0; i < period.size(); i++) {
			DurationFieldType type = period.getFieldType(i);
			int index = indexOf(type);
			if (index >= 0) {
				// safeMultiply throws ArithmeticException when the period value times the scalar
				// overflows an int, instead of wrapping.
				newValues = getField(index).add(this, index, newValues,
						FieldUtils.safeMultiply(period.getValue(i), scalar));
			}
		}
		return new YearWeek(this, newValues);
	}

	// -----------------------------------------------------------------------
	/**
	 * Returns a new object with this week-year plus the specified period added.
	 * <p>
	 * This YearWeek instance is immutable and unaffected by this method call.
	 * 
	 * @param period the period to add, null means add nothing
	 * @return the updated YearWeek
	 */
	public YearWeek plus(ReadablePeriod period) {
		return withPeriodAdded(period, 1);
	}

	/**
	 * Returns a copy of this week-year plus the specifed number of week-years.
	 * <p>
	 * This YearWeek instance is immutable and unaffected by this method call.
	 * 
	 * @param years the number of years to add
	 * @return the updated YearWeek
	 */
	public YearWeek plusYears(int years) {
		return withFieldAdded(DurationFieldType.weekyears(), years);
	}

	/**
	 * Returns a copy of this week-year plus the specifed number of weeks.
	 * <p>
	 * This YearWeek instance is immutable and unaffected by this method call.
	 * 
	 * @param weeks the number of weeks to add
	 * @return the updated YearWeek
	 */
	public YearWeek plusWeeks(int weeks) {
		return withFieldAdded(DurationFieldType.weeks(), weeks);
	}

	// -----------------------------------------------------------------------
	/**
	 * Returns a new object with this week-year minus the specified period subtracted.
	 * <p>
	 * This YearWeek instance is immutable and unaffected by this method call.
	 * 
	 * @param period the period to subtract, null means do nothing
	 * @return the updated YearWeek
	 */
	public YearWeek minus(ReadablePeriod period) {
		return withPeriodAdded(period, -1);
	}

	/**
	 * Returns a copy of this week-year minus the specifed number of week-years.
	 * <p>
	 * This YearWeek instance is immutable and unaffected by this method call.
	 * 
	 * @param years the amount of years to subtract, may be negative
	 * @return the updated YearWeek
	 */
	public YearWeek minusYears(int years) {
		// safeNegate throws ArithmeticException for Integer.MIN_VALUE, whose negation does not fit
		// in an int.
		return withFieldAdded(DurationFieldType.weekyears(), FieldUtils.safeNegate(years));
	}

	/**
	 * Returns a copy of this week-year minus the specifed number of weeks.
	 * <p>
	 * This YearWeek instance is immutable and unaffected by this method call.
	 * 
	 * @param weeks the amount of weeks to subtract, may be negative
	 * @return the updated YearWeek
	 */
	public YearWeek minusWeeks(int weeks) {
		// Integer.MIN_VALUE throws ArithmeticException here as well.
		return withFieldAdded(DurationFieldType.weeks(), FieldUtils.safeNegate(weeks));
	}

	// -----------------------------------------------------------------------
	/**
	 * Converts this <code>YearWeek</code> to a <code>LocalDate</code> instance, setting the day-of-week
	 * to the specified value.
	 * <p>
	 * This returns a <code>LocalDate</code> with the same week year, week-of-weekyear and the specified
	 * day-of-week.
	 * 
	 * @param dayOfWeek the day of week to use, from 1 to 7
	 * @return the LocalDate instance
	 * @throws IllegalArgumentException if the day of week is invalid
	 */
	public LocalDate toLocalDate(int dayOfWeek) {
		// The current date is only a starting point. Weekyear is set before week so that the week
		// is applied within the right weekyear, and day-of-week is set last. Example: 2009-W53
		// with day 1 gives 2009-12-28.
		return new LocalDate(getChronology()).withWeekyear(getWeekYear()).withWeekOfWeekyear(
				getWeekOfWeekYear()).withDayOfWeek(dayOfWeek);
	}

	// -----------------------------------------------------------------------
	/**
	 * Get the week interval represented, in the default zone.
	 * <p>
	 * The interval runs from the start of the first day of this week to the start of the first day
	 * of the next week.
	 * 
	 * @return the interval of this week, never null
	 */
	public Interval toInterval() {
		return toInterval(null);
	}

	/**
	 * Get the week interval represented.
	 * <p>
	 * The interval runs from the start of the first day of this week to the start of the first day
	 * of the next week.
	 * 
	 * @param zone the zone to use, null means default zone
	 * @return the interval of this week, never null
	 */
	public Interval toInterval(DateTimeZone zone) {
		zone = DateTimeUtils.getZone(zone);
		DateTime start = toLocalDate(1).toDateTimeAtStartOfDay(zone);
		// The end is the first day of the following week, reached through plusWeeks. So 2009-W53
		// ends at the start of 2010-W01, which is 2010-01-04. Both bounds are start of day in the
		// zone, so a daylight-saving change inside the week makes the interval differ from seven
		// days.
		DateTime end = plusWeeks(1).toLocalDate(1).toDateTimeAtStartOfDay(zone);
		return new Interval(start, end);
	}

	// -----------------------------------------------------------------------
	/**
	 * Get the week year field value.
	 * 
	 * @return the week year field value
	 */
	public int getWeekYear() {
		return getValue(WEEKYEAR);
	}

	/**
	 * Get the week-of-year field value.
	 * 
	 * @return the week-of-year field value
	 */
	public int getWeekOfWeekYear() {
		return getValue(WEEK_OF_WEEKYEAR);
	}

	// -----------------------------------------------------------------------
	/**
	 * Returns a copy of this YearWeek with the specified week-year.
	 * <p>
	 * YearWeek is immutable so there are no set methods.
	 * 
	 * @param year the new year
	 * @return a copy of this YearWeek with the week-year changed
	 * @throws IllegalArgumentException if the value is invalid
	 */
	public YearWeek withWeekYear(int year) {
		int[] values = getValues();
		// Changing the weekyear can lower the week to the new weekyear's maximum. 2009-W53 with
		// weekyear 2010 becomes 2010-W52.
		values = getChronology().weekyear().set(this, WEEKYEAR, values, year);
		return new YearWeek(this, values);
	}

	/**
	 * Returns a copy of this YearWeek with the specified week of week-year.
	 * <p>
	 * YearWeek is immutable so there are no set methods.
	 * 
	 * @param week the new week of week-year
	 * @return a copy of this YearWeek with the week of week-year changed
	 * @throws IllegalArgumentException if the value is invalid
	 */
	public YearWeek withWeekOfWeekYear(int week) {
		int[] values = getValues();
		// The week must lie within the weekyear's range, so 53 throws IllegalArgumentException for
		// a 52-week weekyear.
		values = getChronology().weekOfWeekyear().set(this, WEEK_OF_WEEKYEAR, values, week);
		return new YearWeek(this, values);
	}

	// -----------------------------------------------------------------------
	/**
	 * Get the property object for the specified field that handles parsing and manipulation.
	 * 
	 * @param type the field type to get, must not be null
	 * @return the property object
	 * @throws IllegalArgumentException if the field is null or not supported
	 */
	public YearWeekProperty property(DateTimeFieldType type) {
		return new YearWeekProperty(this, indexOfSupported(type));
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets the property object for the week-year field, which handles YearWeek arithmetic.
	 * <p>
	 * This method is a shortcut, and is the same as calling
	 * <code>property(DateTimeFieldType.weekyear())</code>.
	 * 
	 * @return the property object for the week-year field
	 */
	public YearWeekProperty weekyear() {
		return new YearWeekProperty(this, WEEKYEAR);
	}

	/**
	 * Gets the property object for the week-of-weekyear field, which handles YearWeek arithmetic.
	 * <p>
	 * This method is a shortcut, and is the same as calling
	 * <code>property(DateTimeFieldType.weekOfWeekyear())</code>.
	 * 
	 * @return the property object for the week-of-weekyear field
	 */
	public YearWeekProperty weekOfWeekYear() {
		return new YearWeekProperty(this, WEEK_OF_WEEKYEAR);
	}

	// -----------------------------------------------------------------------
	/**
	 * Output the week-year and week-of-weekyear in ISO8601 format, "xxxx-'W'ww".
	 * 
	 * @return the week-year plus week-of-weekyear ISO8601 string
	 */
	@Override
	public String toString() {
		// For example, this prints "2009-W53".
		return ISODateTimeFormat.weekyearWeek().print(this);
	}

	/**
	 * Output the date using the specified format pattern.
	 * 
	 * @param pattern the pattern specification, null means use toString
	 * @see org.joda.time.format.DateTimeFormat
	 */
	public String toString(String pattern) {
		if (pattern == null) {
			return toString();
		}
		// Pattern letters follow DateTimeFormat: "xxxx" is the weekyear and "ww" the week, so
		// "xxxx/ww" gives "2009/53".
		return DateTimeFormat.forPattern(pattern).print(this);
	}

	/**
	 * Output the date using the specified format pattern.
	 * 
	 * @param pattern the pattern specification, null means use toString
	 * @param locale Locale to use, null means default
	 * @throws IllegalArgumentException if the pattern is invalid
	 * @see org.joda.time.format.DateTimeFormat
	 */
	public String toString(String pattern, Locale locale) throws IllegalArgumentException {
		if (pattern == null) {
			return toString();
		}
		return DateTimeFormat.forPattern(pattern).withLocale(locale).print(this);
	}

	// -----------------------------------------------------------------------
	/**
	 * The properties class for <code>YearWeek</code>. This does not have the ability to be set directly.
	 * 
	 * @see YearWeek#property(org.joda.time.DateTimeFieldType)
	 */
	public static class YearWeekProperty extends AbstractPartialFieldProperty implements Serializable {

		/**
		 * A property keeps a reference to its YearWeek and never changes it; every add and set
		 * builds a new instance.
		 */
		private static final long serialVersionUID = 5727734012190224363L;

		/** The instant this property is working against. */
		private final YearWeek iYearWeek;
		/** The field index. */
		private final int iFieldIndex;

		/**
		 * Constructor.
		 * 
		 * @param yearWeek the YearWeek object to work on
		 * @param fieldIndex the index in the YearWeek of the field this property uses
		 */
		YearWeekProperty(YearWeek yearWeek, int fieldIndex) {
			iYearWeek = yearWeek;
			iFieldIndex = fieldIndex;
		}

		/**
		 * Gets the field being used.
		 * 
		 * @return the field
		 */
		public DateTimeField getField() {
			// The field comes from the YearWeek's own chronology.
			return iYearWeek.getField(iFieldIndex);
		}

		/**
		 * Gets the year-week object being used.
		 * 
		 * @return the partial being used
		 */
		protected ReadablePartial getReadablePartial() {
			return iYearWeek;
		}

		/**
		 * Gets the year-week object being used.
		 * 
		 * @return the year-week being used
		 */
		public YearWeek getYearWeek() {
			return iYearWeek;
		}

		// -----------------------------------------------------------------------
		/**
		 * Gets the value of the field.
		 * 
		 * @return the field value
		 */
		public int get() {
			return iYearWeek.getValue(iFieldIndex);
		}

		// -----------------------------------------------------------------------
		/**
		 * Adds to this property in a copy of this year-week.
		 * <p>
		 * The YearWeek attached to this property is unchanged by this call.
		 * 
		 * @param value the amount to add, may be negative
		 * @return a copy of the year-week with the field value changed
		 * @throws IllegalArgumentException if the value is invalid
		 */
		public YearWeek addToCopy(int value) {
			int[] newValues = iYearWeek.getValues();
			// Unlike addWrapFieldToCopy, an overflow of the week carries into the weekyear.
			newValues = getField().add(iYearWeek, iFieldIndex, newValues, value);
			return new YearWeek(iYearWeek, newValues);
		}

		/**
		 * Adds to this property in a copy of this year-week, wrapping the field if necessary.
		 * <p>
		 * The YearWeek attached to this property is unchanged by this call.
		 * 
		 * @param value the amount to add, may be negative
		 * @return a copy of the year-week with the field value changed
		 * @throws IllegalArgumentException if the value is invalid
		 */
		public YearWeek addWrapFieldToCopy(int value) {
			int[] newValues = iYearWeek.getValues();
			// Wraps within this field only: 2010-W52 plus one week gives 2010-W01, and the
			// weekyear is not carried.
			newValues = getField().addWrapField(iYearWeek, iFieldIndex, newValues, value);
			return new YearWeek(iYearWeek, newValues);
		}

		// -----------------------------------------------------------------------
		/**
		 * Sets this property in a copy of the year-week.
		 * <p>
		 * The YearWeek attached to this property is unchanged by this call.
		 * 
		 * @param value the value to set
		 * @return a copy of the year-week with the field value changed
		 * @throws IllegalArgumentException if the value is invalid
		 */
		public YearWeek setCopy(int value) {
			int[] newValues = iYearWeek.getValues();
			// Setting the weekyear through this property can clamp the week in the same way as
			// withWeekYear.
			newValues = getField().set(iYearWeek, iFieldIndex, newValues, value);
			return new YearWeek(iYearWeek, newValues);
		}

		/**
		 * Sets this property in a copy of the year-week.
		 * <p>
		 * The YearWeek attached to this property is unchanged by this call.
		 * 
		 * @param text the new value as a string
		 * @param locale optional locale to use for parsing the text
		 * @return a copy of the year-week with the field value changed
		 * @throws IllegalArgumentException if the value is invalid
		 */
		public YearWeek setCopy(String text, Locale locale) {
			int[] newValues = iYearWeek.getValues();
			// The text is parsed by the field, so the week and the weekyear expect numbers.
			newValues = getField().set(iYearWeek, iFieldIndex, newValues, text, locale);
			return new YearWeek(iYearWeek, newValues);
		}

		/**
		 * Sets this property in a copy of the week-year.
		 * <p>
		 * The YearWeek attached to this property is unchanged by this call.
		 * 
		 * @param text the new value as a string
		 * @return a copy of the week-year with the field value changed
		 * @throws IllegalArgumentException if the value is invalid
		 */
		public YearWeek setCopy(String text) {
			// A null locale leaves the choice to the field's default locale.
			return setCopy(text, null);
		}
	}

}
