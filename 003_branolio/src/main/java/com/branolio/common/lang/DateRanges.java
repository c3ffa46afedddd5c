package com.branolio.common.lang;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;

/**
 * Ranges are relative to the current time in the default time zone and cover whole days.
 */
public class DateRanges {

	private DateRanges() {}

	/**
	 * Calculates the interval between the first and the last day of the previous month 
	 * of today. 
	 * @see #currentMonth() 
	 */
	public static Interval previousMonth() {
		// withDayOfMonth keeps the time of day; dayInterval resets it afterwards.
		DateTime firstDayThisMonth = new DateTime().withDayOfMonth(1);
		DateTime firstDayPreviousMonth = firstDayThisMonth.minusMonths(1);
		// The last day is the first of the next month minus one day, so month lengths and leap
		// years need no special case.
		return dayInterval(firstDayPreviousMonth, firstDayPreviousMonth.plusMonths(1).minusDays(1));
	}
	
	/**
	 * Calculates the interval of the last completed half month. If today is before day 16,
	 * selects the second half of the previous month (day 16 to its last day), otherwise
	 * the first half of this month (day 1 to 15).
	 */
	public static Interval currentHalfMonth() {
		// First part of the month is between day 1 and 15 inclusive, the rest is the second half
		if (new DateTime().getDayOfMonth() < 16) {
			// Second half of the previous month
			return dayInterval(new DateTime().withDayOfMonth(16).minusMonths(1), 
					new DateTime().withDayOfMonth(1).minusDays(1));
		} else {
			// First half of this month
			return dayInterval(new DateTime().withDayOfMonth(1), new DateTime().withDayOfMonth(15));
		}
	} 
	
	/**
	 * Calculates the interval between the first and the last day of the current month of day.
	 */
	public static Interval currentMonth() {
		// Same rule as previousMonth: the range ends the day before the first of next month.
		DateTime firstDayThisMonth = new DateTime().withDayOfMonth(1);
		return dayInterval(firstDayThisMonth, firstDayThisMonth.plusMonths(1).minusDays(1));
	}
	
	/**
	 * Calculates the interval between the first and the last day of the previous week of day.
	 */
	public static Interval previousWeek() {
		Interval currentWeek = currentWeek();
		return new Interval(currentWeek.getStart().minusWeeks(1), 
				currentWeek.getEnd().minusWeeks(1));
	}
	
	/**
	 * Calculates the interval between the first day of the week two weeks 
	 * ago and the last day of the previous week.
	 */
	public static Interval twoWeeksAgo() {
		Interval currentWeek = currentWeek();
		// Spans two full weeks. The start moves back two weeks but the end only one, so the range
		// ends on the last day of the previous week.
		return new Interval(currentWeek.getStart().minusWeeks(2), 
				currentWeek.getEnd().minusWeeks(1));
	}
	
	/**
	 * Calculates the interval between the first and the last day of the current week of day.
	 * First day of the week depends on the default locale.
	 */
	public static Interval currentWeek() {
		DateTime today = new DateTime();
		DateTime firstDayThisWeek = today.withDayOfWeek(toJodaDayOfWeek());
		// withDayOfWeek stays inside Joda's Monday-based week. When the locale week starts on
		// Sunday, it lands on the coming Sunday, so one week is subtracted to reach the most
		// recent one.
		if (firstDayThisWeek.isAfter(today))
			firstDayThisWeek = firstDayThisWeek.minusWeeks(1);
		// Seven days inclusive: the start plus one week minus one day.
		return dayInterval(firstDayThisWeek, firstDayThisWeek.plusWeeks(1).minusDays(1));
	}
	
	/**
	 * Calendar and Joda number weekdays differently (Calendar.SUNDAY is 1, Joda's SUNDAY is 7), so
	 * each value is mapped explicitly.
	 */
	private static int toJodaDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		switch (calendar.getFirstDayOfWeek()) {
		case Calendar.SUNDAY: return DateTimeConstants.SUNDAY;
		case Calendar.MONDAY: return DateTimeConstants.MONDAY;
		case Calendar.TUESDAY: return DateTimeConstants.TUESDAY;
		case Calendar.WEDNESDAY: return DateTimeConstants.WEDNESDAY;
		case Calendar.THURSDAY: return DateTimeConstants.THURSDAY;
		case Calendar.FRIDAY: return DateTimeConstants.FRIDAY;
		case Calendar.SATURDAY: return DateTimeConstants.SATURDAY;
		default: return DateTimeConstants.MONDAY; // Return a sensible default
		}
	}

	/**
	 * Generates an {@link Interval} covering two dates. The start time is
	 * at 00:00:00.000 and its end time is 23:59:59.999. <p>
	 * This is a convenience method to create an interval suitable for use
	 * in methods requiring inclusive interval endpoints. 
	 */
	public static Interval dayInterval(DateTime startDayInclusive, DateTime endDayInclusive) {
		// The time of day is cleared on the start day only; the dates themselves are kept as
		// given.
		DateTime start = startDayInclusive.withHourOfDay(0).withMinuteOfHour(0).
				withSecondOfMinute(0).withMillisOfSecond(0); 
		// Joda intervals exclude their end, so Interval.contains is false for 23:59:59.999 itself.
		DateTime end = endDayInclusive.withHourOfDay(23).withMinuteOfHour(59).
				withSecondOfMinute(59).withMillisOfSecond(999);
		return new Interval(start, end);
	}
}
