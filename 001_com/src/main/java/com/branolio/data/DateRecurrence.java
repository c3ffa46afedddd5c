package com.branolio.data;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

import org.threeten.extra.DayOfMonth;

/**
 * DateRecurrence - An object to keep recurrence information.
 */
public class DateRecurrence {

    private Frequency frequency;
    private int interval;
    private DayOfWeek dayOfWeek;
    private DayOfMonth dayOfMonth;
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * A null count means no count limit. If endDate is also set, endDate wins (see getEndType).
     */
    private Integer count;

    public static enum Frequency {
        DAILY, WEEKLY, MONTHLY, YEARLY;

        private static final Frequency[] ENUMS = Frequency.values();

        public int getValue() {
            // Values are 1-based: DAILY is 1 and YEARLY is 4. Reordering the constants changes the
            // values.
            return ordinal() + 1;
        }

        public static Frequency of(int value) {
            // Values outside 1 to 4 throw instead of mapping to a frequency.
            if (value < 1 || value > 4) {
                throw new RuntimeException("Invalid value for Frequency: " + value);
            }
            return ENUMS[value - 1];
        }

        /**
         * Only WEEKLY and MONTHLY get a localized singular or plural. DAILY and YEARLY return the
         * constant name.
         */
        public String toString(int interval) {
            if (this.equals(WEEKLY)) {
                return interval == 1 ? I18nSupport.getString("recurrence.frequency.weekly.week") : I18nSupport.getString("recurrence.frequency.weekly.weeks"); // NOI18N.
            } else if (this.equals(MONTHLY)) {
                return interval == 1 ? I18nSupport.getString("recurrence.frequency.monthly.month") : I18nSupport.getString("recurrence.frequency.monthly.months"); // NOI18N.
            } else {
                return this.toString();
            }
        }
    }

    public static enum EndType {
        NONE, DATE, COUNT
    }

    public DateRecurrence() {
        // By default, the rule recurs monthly on the 1st, starting today, with no end.
        this(Frequency.MONTHLY, 1, null, DayOfMonth.of(1), LocalDate.now(), null, null);
    }

    public DateRecurrence(Frequency frequency, int interval, DayOfWeek dayOfWeek, DayOfMonth dayOfMonth,
            LocalDate startDate, LocalDate endDate, Integer count) {
        this.frequency = frequency;
        this.interval = interval;
        this.dayOfWeek = dayOfWeek;
        this.dayOfMonth = dayOfMonth;
        this.startDate = startDate;
        this.endDate = endDate;
        this.count = count;
    }

    public static DateRecurrence createYearly(int interval, LocalDate startDate, LocalDate endDate, Integer count) {
        return new DateRecurrence(Frequency.YEARLY, interval, null, null, startDate, endDate, count);
    }

    public static DateRecurrence createMonthly(int interval, DayOfMonth dayOfMonth,
            LocalDate startDate, LocalDate endDate, Integer count) {
        return new DateRecurrence(Frequency.MONTHLY, interval, null, dayOfMonth, startDate, endDate, count);
    }

    public static DateRecurrence createWeekly(int interval, DayOfWeek dayOfWeek,
            LocalDate startDate, LocalDate endDate, Integer count) {
        return new DateRecurrence(Frequency.WEEKLY, interval, dayOfWeek, null, startDate, endDate, count);
    }

    public static DateRecurrence createDaily(int interval,
            LocalDate startDate, LocalDate endDate, Integer count) {
        return new DateRecurrence(Frequency.DAILY, interval, null, null, startDate, endDate, count);
    }

    public DateRecurrence makeCopy() {
        return new DateRecurrence(frequency, interval, dayOfWeek, dayOfMonth, startDate, endDate, count);
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public DayOfMonth getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(DayOfMonth dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public EndType getEndType() {
        // When both endDate and count are set, the result is DATE and count is not checked.
        if (endDate == null && count == null) {
            return EndType.NONE;
        } else if (endDate == null && count != null) {
            return EndType.COUNT;
        } else {
            return EndType.DATE;
        }
    }

    /**
     * Gets the next occurrence date based on the given currentOccurrenceDate. If the current date is null or before
     * the start date, the start date is returned as the first occurrence.
     *
     * @param currentOccurrenceDate The current occurrence date of the recurring task.
     * @param occurrenceCount       Current occurrence count number, the number of occurrence the recurrence rule has
     *                              produced till now.
     * @return The next allowed date based on the recurrence rule, or <code>null</code> if no other occurrence is
     * allowed by the recurrence rule.
     */
    public LocalDate getNextOccurrenceDate(LocalDate currentOccurrenceDate, int occurrenceCount) {
        return getNextOccurrenceDate(currentOccurrenceDate, occurrenceCount, 1);
    }

    /**
     * Gets the next occurrence date based on the given currentOccurrenceDate. If the current date is null or before
     * the start date, the start date is taken as the first occurrence.
     *
     * @param currentOccurrenceDate The current occurrence date of the recurring task.
     * @param occurrenceCount       Current occurrence count number, the number of occurrence the recurrence rule has
     *                              produced till now.
     * @param next                  how many occurrences ahead the caller wants; 0 returns the given date.
     * @return The next allowed date based on the recurrence rule, or <code>null</code> if no other occurrence is
     * allowed by the recurrence rule.
     */
    public LocalDate getNextOccurrenceDate(LocalDate currentOccurrenceDate, int occurrenceCount, int next) {
        // next of 0 ends the recursion below.
        if (next == 0) {
            return currentOccurrenceDate; // Nothing to do.
        } else if (getEndType().equals(EndType.COUNT) && occurrenceCount + next > count) {
            return null;
        }
        LocalDate nextOccurrenceDate = null;
        // startDate must be set. A null date, or one before startDate, yields startDate itself,
        // even if it is not on dayOfWeek or dayOfMonth.
        if (currentOccurrenceDate != null && !currentOccurrenceDate.isBefore(startDate)) {
            if (frequency.equals(Frequency.YEARLY)) {
                // plusYears moves 29 February to the 28th, and later years stay on the 28th.
                nextOccurrenceDate = currentOccurrenceDate.plusYears(interval);
            } else if (frequency.equals(Frequency.MONTHLY)) {
                // The day is taken from dayOfMonth each time, not from the current date. With day
                // 31, the occurrences go from the 31st to the last day of February and then back
                // to the 31st in March.
                nextOccurrenceDate = calculateLocalDate(currentOccurrenceDate.plusMonths(interval),
                        dayOfMonth != null ? dayOfMonth.getValue() : 1);
            } else if (frequency.equals(Frequency.WEEKLY)) {
                // DAY_OF_WEEK moves within the Monday-based week, possibly backwards. From a
                // Friday with Monday set and interval 1, the next occurrence is the following
                // Monday, 3 days later.
                nextOccurrenceDate = currentOccurrenceDate.plusWeeks(interval).
                        with(ChronoField.DAY_OF_WEEK, dayOfWeek != null ? dayOfWeek.getValue() : DayOfWeek.MONDAY.getValue());
            } else if (frequency.equals(Frequency.DAILY)) {
                nextOccurrenceDate = currentOccurrenceDate.plusDays(interval);
            }
        } else {
            nextOccurrenceDate = startDate;
        }
        // endDate is inclusive, so an occurrence on endDate is still returned.
        if (getEndType().equals(EndType.DATE) && nextOccurrenceDate != null && nextOccurrenceDate.isAfter(endDate)) {
            return null;
        } else {
            // Each step recurses once, so next of n means n nested calls. Count and end date are
            // checked again at each step.
            return getNextOccurrenceDate(nextOccurrenceDate, occurrenceCount + 1, next - 1);
        }
    }

    /**
     * Return the date by calculating the expectedDay on the given reference date. If the expectedDay is not valid,
     * e.g. the reference date month has less days than the expectedDay, last date of the reference date's month is
     * returned.
     *
     * @param referenceDate the date
     * @param expectedDay   the expected day in the month of the reference date
     * @return the calculated LocalDate
     */
    private static LocalDate calculateLocalDate(LocalDate referenceDate, int expectedDay) {
        // This clamps the day to the month's length; for example, day 31 in a 30-day month gives
        // the 30th.
        int day = expectedDay > referenceDate.lengthOfMonth() ? referenceDate.lengthOfMonth() : expectedDay;
        return referenceDate.withDayOfMonth(day);
    }

    /**
     * The first date is always startDate. The loop stops at maxCount or at the end of the rule,
     * and a maxCount of 0 or less gives an empty list. With no end, maxCount alone bounds the
     * loop.
     */
    public List<LocalDate> getOccurrenceDates(int maxCount) {
        List<LocalDate> result = new ArrayList<LocalDate>();
        LocalDate currentDate = null;
        // result.size() is passed as the number of occurrences produced so far, which the COUNT
        // end type checks.
        while (result.size() < maxCount) {
            LocalDate endDate = getNextOccurrenceDate(currentDate, result.size());
            if (endDate == null) {
                break;
            } else {
                result.add(endDate);
                currentDate = endDate;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        String frequency2 = frequency.toString(interval);
        String dayOfWeekStr = "";
        if (dayOfWeek != null) {
            dayOfWeekStr = I18nSupport.getString("recurrence.frequency.weekly.dayofweek." + dayOfWeek.getValue());
        }
        String dayOfMonthStr = "";
        if (dayOfMonth != null) {
            dayOfMonthStr = I18nSupport.getString("recurrence.frequency.monthly.dayofmonth." + dayOfMonth.getValue());
        }
        EndType endType = getEndType();
        String endTypeStr = "";
        if (endType.equals(EndType.NONE)) {
            endTypeStr = I18nSupport.getString("recurrence.end.none");
        } else if (endType.equals(EndType.DATE)) {
            endTypeStr = I18nSupport.getString("recurrence.end.until") + " " +
                    endDate.format(AppSettings.getInstance().getDateTimeFormatter(com.branolio.config.AppSettings.dateFormat));
        } else if (endType.equals(EndType.COUNT)) {
            endTypeStr = I18nSupport.getString("recurrence.end.for") + " " +
                    count + " " + I18nSupport.getString("recurrence.end.for.occurrences");
        }
        return I18nSupport.getStringWithFormat("recurrence.pattern",
                new Object[]{interval, frequency2, dayOfWeekStr, dayOfMonthStr, endTypeStr});
    }
}
