/*
 * Checks that DateRanges builds week ranges from the default locale's first day of the week. It
 * also checks that setDayStart moves instants before the configured hour into the previous day.
 * WeekCalendar's parsing, equality and week numbers are tested under German and US rules. The
 * default locale and the day start are static state, so restore() puts both back after each test.
 */
package com.branolio.common.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.threeten.extra.LocalDateRange;

class DateRangesTest {

    /**
     * Captured when the instance is created; JUnit creates a fresh instance for each test, so this
     * is the locale from before the test changed it.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Undoes the changes to global state so that later tests see the original locale and a
     * midnight day start.
     */
    @AfterEach
    void restore() {
        Locale.setDefault(locale);
        DateRanges.setDayStart(LocalTime.MIDNIGHT);
    }

    @Test
    void weeksStartOnTheLocalesFirstDayAndFollowEachOther() {
        // German weeks start on Monday. Later, the US default switches the start to Sunday.
        Locale.setDefault(Locale.GERMANY);
        LocalDateRange thisWeek = DateRanges.thisWeekRange();
        assertEquals(DayOfWeek.MONDAY, thisWeek.getStart().getDayOfWeek());
        assertTrue(thisWeek.contains(DateRanges.today()));
        assertEquals(7, thisWeek.lengthInDays());
        // LocalDateRange ends are exclusive, so last week's end equals this week's start and the
        // two ranges neither overlap nor leave a gap.
        assertEquals(thisWeek.getStart().minusWeeks(1), DateRanges.lastWeekRange().getStart());
        assertEquals(thisWeek.getStart(), DateRanges.lastWeekRange().getEnd());

        Locale.setDefault(Locale.US);
        assertEquals(DayOfWeek.SUNDAY, DateRanges.thisWeekRange().getStart().getDayOfWeek());
    }

    @Test
    void instantsBeforeTheDayStartBelongToThePreviousDay() {
        // With a day start of 03:00, 01:30 on 5 March counts as 4 March, while 03:00 itself
        // already counts as 5 March.
        DateRanges.setDayStart(LocalTime.of(3, 0));
        Date early = Date.from(LocalDateTime.of(2024, 3, 5, 1, 30).atZone(ZoneId.systemDefault()).toInstant());
        Date late = Date.from(LocalDateTime.of(2024, 3, 5, 3, 0).atZone(ZoneId.systemDefault()).toInstant());
        assertEquals(LocalDate.of(2024, 3, 4), DateRanges.toLocalDate(early));
        assertEquals(LocalDate.of(2024, 3, 5), DateRanges.toLocalDate(late));
        // The call with false gives the calendar date, 5 March, instead of the shifted one.
        assertEquals(LocalDate.of(2024, 3, 5), DateRanges.toAdjustedDate(early, false));
    }

    @Test
    void weekNumbersFollowTheLocaleAndParseBack() {
        // Under ISO rules, week 1 of 2024 starts on Monday 1 January.
        WeekCalendar iso = WeekCalendar.parseWeek("2024-W01", Locale.GERMANY);
        assertEquals(LocalDate.of(2024, 1, 1), iso.getStartOfWeek());
        // Under US rules, the same week number starts on Sunday 31 December 2023.
        assertEquals(LocalDate.of(2023, 12, 31), WeekCalendar.parseWeek("2024-W01", Locale.US).getStartOfWeek());
        // toString and parseWeek round-trip to an equal value.
        assertEquals(iso, WeekCalendar.parseWeek(iso.toString(), Locale.GERMANY));

        Locale.setDefault(Locale.GERMANY);
        Set<WeekCalendar> weeks = new HashSet<WeekCalendar>();
        // 3 and 7 January fall in the same Monday-to-Sunday week, and 8 January starts the next
        // one, so the set keeps 2 entries.
        weeks.add(WeekCalendar.of(LocalDate.of(2024, 1, 3)));
        weeks.add(WeekCalendar.of(LocalDate.of(2024, 1, 7)));
        weeks.add(WeekCalendar.of(LocalDate.of(2024, 1, 8)));
        assertEquals(2, weeks.size());
        // Sunday 29 December 2024 is still ISO week 52, because week 1 of 2025 starts on Monday 30
        // December.
        assertEquals(52, WeekCalendar.of(LocalDate.of(2024, 12, 29)).getWeek());
    }
}
