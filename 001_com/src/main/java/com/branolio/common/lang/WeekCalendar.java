package com.branolio.common.lang;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalField;
import java.time.temporal.TemporalUnit;
import java.time.temporal.UnsupportedTemporalTypeException;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.Objects;

/**
 * One calendar week of a week-based year, by the week rules of a locale (first day of the week and
 * minimal days of the first week). Weeks are equal when they start on the same day under the same
 * rules, so they can be grouped in sets.
 */
public final class WeekCalendar implements Temporal {

	private final LocalDate startOfWeek;
	private final WeekFields weekFields;

	private WeekCalendar(LocalDate date, WeekFields weekFields) {
		this.weekFields = weekFields;
		this.startOfWeek = date.with(weekFields.dayOfWeek(), 1);
	}

	/**
	 * The week that holds the date, by the default locale's rules.
	 */
	public static WeekCalendar of(LocalDate date) {
		return new WeekCalendar(date, WeekFields.of(Locale.getDefault()));
	}

	public static WeekCalendar ofDate(LocalDate date) {
		return of(date);
	}

	public static WeekCalendar forDate(LocalDate date) {
		return of(date);
	}

	/**
	 * Week number week (1-based) of the week-based year year.
	 */
	public static WeekCalendar of(int year, int week, Locale locale) {
		WeekFields fields = WeekFields.of(locale);
		LocalDate date = LocalDate.of(year, 7, 1)
				.with(fields.weekBasedYear(), year)
				.with(fields.weekOfWeekBasedYear(), week);
		return new WeekCalendar(date, fields);
	}

	/**
	 * Reads text such as "2024-W05" (year, dash, W, week number).
	 */
	public static WeekCalendar parseWeek(String text, Locale locale) {
		String[] parts = text.trim().split("-W");
		if (parts.length != 2) {
			throw new IllegalArgumentException("Not a week: " + text);
		}
		return of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), locale);
	}

	public int getYear() {
		return startOfWeek.get(weekFields.weekBasedYear());
	}

	public int getWeek() {
		return startOfWeek.get(weekFields.weekOfWeekBasedYear());
	}

	public int getWeekNumber() {
		return getWeek();
	}

	public LocalDate getStartOfWeek() {
		return startOfWeek;
	}

	public LocalDate getFirstDay() {
		return startOfWeek;
	}

	public LocalDate getLastDay() {
		return startOfWeek.plusDays(6);
	}

	@Override
	public boolean isSupported(TemporalField field) {
		return field == weekFields.weekBasedYear() || field == weekFields.weekOfWeekBasedYear();
	}

	@Override
	public long getLong(TemporalField field) {
		if (!isSupported(field)) {
			throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
		}
		return startOfWeek.getLong(field);
	}

	@Override
	public boolean isSupported(TemporalUnit unit) {
		return unit == ChronoUnit.WEEKS || unit == ChronoUnit.MONTHS || unit == ChronoUnit.YEARS;
	}

	@Override
	public WeekCalendar with(TemporalField field, long newValue) {
		if (!isSupported(field)) {
			throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
		}
		return new WeekCalendar(startOfWeek.with(field, newValue), weekFields);
	}

	@Override
	public WeekCalendar plus(long amountToAdd, TemporalUnit unit) {
		if (!isSupported(unit)) {
			throw new UnsupportedTemporalTypeException("Unsupported unit: " + unit);
		}
		return new WeekCalendar(startOfWeek.plus(amountToAdd, unit), weekFields);
	}

	@Override
	public long until(Temporal endExclusive, TemporalUnit unit) {
		LocalDate end = endExclusive instanceof WeekCalendar ? ((WeekCalendar) endExclusive).startOfWeek
				: LocalDate.from(endExclusive);
		return startOfWeek.until(end, unit);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WeekCalendar)) {
			return false;
		}
		WeekCalendar other = (WeekCalendar) obj;
		return startOfWeek.equals(other.startOfWeek) && weekFields.equals(other.weekFields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(startOfWeek, weekFields);
	}

	@Override
	public String toString() {
		return String.format("%d-W%02d", getYear(), getWeek());
	}
}
