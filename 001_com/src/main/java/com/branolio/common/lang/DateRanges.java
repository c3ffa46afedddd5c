/*
 * Works out "today" and common calendar ranges, where a day begins at the configurable dayStart
 * rather than at midnight. Every range is built from today(), which reads the clock in the system
 * default zone on each call. Ranges made with LocalDateRange.of exclude their end date, while
 * todayRange and yesterdayRange are closed single-day ranges.
 */
package com.branolio.common.lang;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.WeekFields;
import java.util.Date;
import java.util.Locale;

import org.threeten.extra.LocalDateRange;

public class DateRanges {

    private DateRanges() {

    }

    /**
     * This value is shared by all callers. With the default of midnight, no instant falls before
     * its day's start, so no date is ever shifted.
     */
    private static LocalTime dayStart = LocalTime.MIDNIGHT;

    public static void setDayStart(LocalTime dayStart) {
        DateRanges.dayStart = dayStart;
    }

    public static LocalTime getDayStart() {
        return dayStart;
    }

    public static LocalDate today() {
        return toLocalDate(new Date());
    }

    public static LocalDate toLocalDate(Date date) {
        return toAdjustedDate(date, true);
    }

    /**
     * Returns null for a null date. With adjust off, the result is the plain calendar date in the
     * system default zone.
     */
    public static LocalDate toAdjustedDate(Date date, boolean adjust) {
        if (date == null) {
            return null;
        }

        ZonedDateTime zdt = date.toInstant().atZone(ZoneId.systemDefault());
        LocalDate toLocalDate = zdt.toLocalDate();
        if(adjust) {
            ZonedDateTime now = ZonedDateTime.of(toLocalDate, dayStart, zdt.getZone());
            // For example, with dayStart at 04:00, an instant at 02:30 on the 10th counts as the
            // 9th, while one at 04:00 stays on the 10th.
            if (zdt.isBefore(now)) {
                return toLocalDate.minusDays(1);
            } else {
                return toLocalDate;
            }
        } else {
            return toLocalDate;
        }
    }

    public static LocalDateRange lastYearRange() {
        LocalDate begin = today().withDayOfYear(1).minusYears(1);
        return LocalDateRange.of(begin, begin.plusYears(1));
    }

    public static LocalDateRange thisYearRange() {
        LocalDate begin = today().withDayOfYear(1);
        return LocalDateRange.of(begin, begin.plusYears(1));
    }

    public static LocalDateRange lastMonthRange() {
        LocalDate begin = today().withDayOfMonth(1).minusMonths(1);
        return LocalDateRange.of(begin, begin.plusMonths(1));
    }

    /**
     * Returns the last completed half of a month: before the 16th, the 16th to the end of
     * the previous month; otherwise the 1st to the 15th of this month.
     */
    public static LocalDateRange semiMonthRange() {
    	LocalDateRange range;

        if(today().getDayOfMonth() < 16){
            // The end is exclusive, so ending at the 1st closes the range on the last day of the
            // previous month, and ending at the 16th closes it on the 15th.
            range = LocalDateRange.of(today().withDayOfMonth(16).minusMonths(1),  today().withDayOfMonth(1));
        }else {
            range = LocalDateRange.of(today().withDayOfMonth(1), today().withDayOfMonth(16));
        }

        return range;
    }

    public static LocalDateRange thisMonthRange() {
        LocalDate begin = today().withDayOfMonth(1);
        return LocalDateRange.of(begin, begin.plusMonths(1));
    }

    public static LocalDateRange lastWeekRange() {
        LocalDateRange thisWeek = thisWeekRange();
        // Both ends of the current week move back seven days, so the range keeps its one-week
        // length.
        return LocalDateRange.of(thisWeek.getStart().minusWeeks(1), thisWeek.getEnd().minusWeeks(1));
    }

    public static LocalDateRange weekBeforeLastRange() {
        LocalDateRange thisWeek = thisWeekRange();
        return LocalDateRange.of(thisWeek.getStart().minusWeeks(2), thisWeek.getEnd().minusWeeks(1));
    }

    public static LocalDateRange thisWeekRange() {
        // The week's first day comes from WeekCalendar, and the range covers seven days from it
        // with the end excluded.
        LocalDate begin = WeekCalendar.of(today()).getStartOfWeek();
        return LocalDateRange.of(begin, begin.plusWeeks(1));
    }

    public static int firstDayOfWeek() {
        // Returns the ISO number of the default locale's first weekday, from 1 for Monday to 7 for
        // Sunday; a locale whose weeks start on Sunday gives 7.
        return WeekFields.of(Locale.getDefault()).getFirstDayOfWeek().getValue();
    }

    public static LocalDateRange todayRange() {
        LocalDate today = today();
        return LocalDateRange.ofClosed(today, today);
    }

    public static LocalDateRange yesterdayRange() {
        LocalDate yesterday = today().minusDays(1);
        return LocalDateRange.ofClosed(yesterday, yesterday);
    }

}
