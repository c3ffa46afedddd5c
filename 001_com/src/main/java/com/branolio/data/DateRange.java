/*
 * Holds a range of whole days as a start date and an exclusive stop date, using LocalDate.MIN and
 * LocalDate.MAX for open ends. Factory methods build custom ranges, which have id 0, from dates or
 * from weeks, months and years, and return the shared TODAY or YESTERDAY instance when a single
 * day matches. getPrevious and getNext step a range by its Period. toString and valueOf round-trip
 * a range through a "[id=..,start=..,stop=..,period=..]" string with yyyyMMdd dates; ids 1 to 12
 * map back to the shared static instances.
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.WeekCalendar;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.threeten.extra.LocalDateRange;

/**
 * DateRange - Class to keep a date range. From the start date 00:00:00.000 on, to the stop date 23:59:59.999.
 */
public class DateRange {
    /**
     * Steps used by getPrevious and getNext; UNDEFINED has no step, and both methods return null
     * for it.
     */
    public enum Period {
        DAY, WEEK, MONTH, YEAR, UNDEFINED
    }

    /**
     * Id 0 with both ends open: start is MIN and stop is MAX, so contains accepts every date,
     * including null.
     */
    public static DateRange ALL_DATES = new DateRange(0, null, null, Period.UNDEFINED);
    /**
     * Shared instances: valueOf returns these same objects for ids 1 to 12, and
     * createDateRange(LocalDate) returns TODAY or YESTERDAY.
     */
    public static DateRange TODAY = new DayRange();
    public static DateRange YESTERDAY = new YesterdayRange();
    public static DateRange THIS_WEEK = new ThisWeekRange();
    public static DateRange LAST_WEEK = new CurrentWeekDateRange();
    public static DateRange LAST_TWO_WEEKS = new UndefinedRange();
    public static DateRange THIS_MONTH = new MonthRange();
    public static DateRange LAST_MONTH = new LastMonthRange();
    public static DateRange LAST_HALF_MONTH = new CustomDateRange();
    public static DateRange THIS_YEAR = new ThisYearRange();
    public static DateRange LAST_YEAR = new CurrentYearDateRange();
    public static DateRange THIS_FINANCIAL_YEAR = new FinancialYearRange();
    public static DateRange LAST_FINANCIAL_YEAR = new FinancialYearDateRange();

    /**
     * Written by toString and read by valueOf: 0 marks a custom range whose dates are kept, and
     * any other value selects a shared instance.
     */
    protected int id;

    protected LocalDate start;

    /**
     * Exclusive end: the day after the last included day, or LocalDate.MAX for no end.
     */
    protected LocalDate stop;

    protected Period period;

    /**
     * Defaults to the moment of construction; only the getter and setter use it here.
     */
    protected Date financialYearStartDate = new Date();

    DateRange(int id, LocalDate start, LocalDate stop, Period period) {
        this.id = id;
        this.start = start == null ? LocalDate.MIN : start;
        // A stop of D is stored as D+1, so a month range ending on the 31st holds the 1st of the
        // next month. MAX is kept as is so it never overflows.
        this.stop = stop == null || stop.equals(LocalDate.MAX) ? LocalDate.MAX : stop.plusDays(1);
        this.period = period;
    }

    DateRange(int id, LocalDate date) {
        // start and stop are the same day, and the constructor turns that into a one-day half-open
        // range.
        this(id, date, date, Period.DAY);
    }

    public void setFinancialYearStartDate(Date financialYearStartDate) {
        this.financialYearStartDate = financialYearStartDate;
    }

    public Date getFinancialYearStartDate() {
        return financialYearStartDate;
    }

    public static DateRange createDateRange(Date start, Date stop) {
        return new DateRange(0, DateRanges.toAdjustedDate(start, false), DateRanges.toAdjustedDate(stop, false), Period.UNDEFINED);
    }

    public static DateRange createDateRange(LocalDate start, LocalDate stop) {
        return new DateRange(0, start, stop, Period.UNDEFINED);
    }

    public static DateRange createDateRange(LocalDate start, LocalDate stop, Period period) {
        return new DateRange(0, start, stop, period);
    }

    public static DateRange createDateRange(LocalDate date) {
        // Returns shared objects, so callers get TODAY or YESTERDAY rather than a new id-0 range
        // for those two dates.
        if (date != null && date.isEqual(DateRanges.today())) {
            return TODAY;
        } else if (date != null && date.isEqual(DateRanges.today().minusDays(1))) {
            return YESTERDAY;
        } else {
            // A null date reaches this line and becomes an unbounded range with period DAY.
            return new DateRange(0, date);
        }
    }

    public static DateRange createDateRange(Temporal temporal) {
        if (temporal == null) {
            return ALL_DATES;
        } else if (temporal instanceof LocalDate) {
            return createDateRange((LocalDate) temporal);
        } else if (temporal instanceof WeekCalendar) {
            LocalDate start = ((WeekCalendar) temporal).getStartOfWeek();
            // Inclusive stop is six days after the week start; the constructor then adds one day.
            return createDateRange(start, start.plusWeeks(1).minusDays(1), Period.WEEK);
        } else if (temporal instanceof YearMonth) {
            LocalDate start = ((YearMonth) temporal).atDay(1);
            return createDateRange(start, start.plusMonths(1).minusDays(1), Period.MONTH);
        } else if (temporal instanceof Year) {
            LocalDate start = ((Year) temporal).atDay(1);
            return createDateRange(start, start.plusYears(1).minusDays(1), Period.YEAR);
        } else {
            // Other temporal types are not supported.
            return null;
        }
    }

    public Date getStartDate() {
        if (!start.equals(LocalDate.MIN)) {
            // An open start has no Date form and gives null.
            return Date.from(start.atTime(DateRanges.getDayStart()).atZone(ZoneId.systemDefault()).toInstant());
        } else {
            return null;
        }
    }

    public Date getStopDate() {
        if (!stop.equals(LocalDate.MAX)) {
            // The stored stop is exclusive, so one nanosecond before the day start on that date is
            // the last instant of the final included day.
            return Date.from(stop.atTime(DateRanges.getDayStart()).atZone(ZoneId.systemDefault()).minusNanos(1).toInstant());
        } else {
            return null;
        }
    }

    public Period getPeriod() {
        return period;
    }

    public DateRange getPrevious() {
        // DAY goes through createDateRange(LocalDate), so stepping back onto today or yesterday
        // gives the shared instance. The other periods build id-0 ranges of one full period, e.g.
        // a MONTH starting on the 1st steps to the 1st of the month before.
        if (period.equals(Period.DAY)) {
            return DateRange.createDateRange(start.minusDays(1));
        } else if (period.equals(Period.WEEK)) {
            LocalDate start = this.start.minusWeeks(1);
            LocalDate stop = start.plusWeeks(1).minusDays(1);
            return new DateRange(0, start, stop, Period.WEEK);
        } else if (period.equals(Period.MONTH)) {
            LocalDate start = this.start.minusMonths(1);
            LocalDate stop = start.plusMonths(1).minusDays(1);
            return new DateRange(0, start, stop, Period.MONTH);
        } else if (period.equals(Period.YEAR)) {
            LocalDate start = this.start.minusYears(1);
            LocalDate stop = start.plusYears(1).minusDays(1);
            return new DateRange(0, start, stop, Period.YEAR);
        } else {
            return null;
        }
    }

    public DateRange getNext() {
        if (period.equals(Period.DAY)) {
            // Same stepping as getPrevious, moving forward by one period from the current start.
            return DateRange.createDateRange(start.plusDays(1));
        } else if (period.equals(Period.WEEK)) {
            LocalDate start = this.start.plusWeeks(1);
            LocalDate stop = start.plusWeeks(1).minusDays(1);
            return new DateRange(0, start, stop, Period.WEEK);
        } else if (period.equals(Period.MONTH)) {
            LocalDate start = this.start.plusMonths(1);
            LocalDate stop = start.plusMonths(1).minusDays(1);
            return new DateRange(0, start, stop, Period.MONTH);
        } else if (period.equals(Period.YEAR)) {
            LocalDate start = this.start.plusYears(1);
            LocalDate stop = start.plusYears(1).minusDays(1);
            return new DateRange(0, start, stop, Period.YEAR);
        } else {
            return null;
        }
    }

    public boolean contains(Date date) {
        return contains(DateRanges.toLocalDate(date));
    }

    public boolean contains(Date date, boolean inclusive) {
        return contains(DateRanges.toAdjustedDate(date, inclusive));
    }

    public boolean contains(LocalDate date) {
        // An unbounded range accepts anything, including a null date; a bounded one rejects null.
        if (start.equals(LocalDate.MIN) && stop.equals(LocalDate.MAX)) {
            return true;
        } else if (date == null) {
            return false;
        } else {
            // LocalDateRange treats stop as exclusive, matching the value stored by the
            // constructor.
            return getLocalDateRange().contains(date);
        }
    }

    private LocalDateRange getLocalDateRange() {
        return LocalDateRange.of(start, stop);
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getStop() {
        if (!stop.equals(LocalDate.MAX)) {
            // Converts the exclusive stored stop back to the last included day.
            return stop.minusDays(1);
        } else {
            return LocalDate.MAX;
        }
    }

    public boolean isOverlapping(DateRange other) {
        // Both sides are compared as half-open ranges built from the stored exclusive stops.
        return this.getLocalDateRange().overlaps(other.getLocalDateRange());
    }

    public static DateRange valueOf(String str) {
        // str must be non-null, because the matcher is built before the try block.
        Pattern pattern = Pattern.compile("\\[id=(.*),start=(.*),stop=(.*),period=(.*)\\]");
        Matcher matcher = pattern.matcher(str);
        try {
            if (matcher.matches() && matcher.groupCount() == 4) {
                int id = Integer.parseInt(matcher.group(1));
                // Id 0 is a custom range. For ids 1 to 12, the stored dates are ignored and the
                // shared predefined range is returned. Any other id gives ALL_DATES.
                if (id == 0) {
                    // Custom range.
                    LocalDate start = null;
                    String datestr = matcher.group(2);
                    // An empty field means an open end and leaves the value null, which the
                    // constructor maps to MIN or MAX.
                    if (!datestr.equals("")) {
                        start = LocalDate.parse(datestr, format);
                    }
                    LocalDate stop = null;
                    datestr = matcher.group(3);
                    if (!datestr.equals("")) {
                        stop = LocalDate.parse(datestr, format);
                    }
                    Period period = Period.UNDEFINED;
                    String periodstr = matcher.group(4);
                    if (!periodstr.equals("")) {
                        // An unknown period name throws, and the catch below turns that into
                        // ALL_DATES.
                        period = Period.valueOf(periodstr);
                    }
                    // Equal dates take the single-day path, which can return the shared TODAY or
                    // YESTERDAY.
                    if (start != null && stop != null && start.equals(stop)) {
                        return DateRange.createDateRange(start);
                    }
                    return DateRange.createDateRange(start, stop, period);
                }
                // Predefined ranges.
                switch (id) {
                    case 1:
                        return TODAY;
                    case 2:
                        return YESTERDAY;
                    case 3:
                        return THIS_WEEK;
                    case 4:
                        return LAST_WEEK;
                    case 5:
                        return THIS_MONTH;
                    case 6:
                        return LAST_MONTH;
                    case 7:
                        return THIS_YEAR;
                    case 8:
                        return LAST_YEAR;
                    case 9:
                        return THIS_FINANCIAL_YEAR;
                    case 10:
                        return LAST_FINANCIAL_YEAR;
                    case 11:
                        return LAST_TWO_WEEKS;
                    case 12:
                        return LAST_HALF_MONTH;
                    default:
                        return ALL_DATES;
                }
            } else {
                return ALL_DATES;
            }
        } catch (Exception ex) {
            // Any bad number or date in the string gives ALL_DATES instead of an exception.
            return ALL_DATES;
        }
    }

    @Override
    public String toString() {
        String startstr = "";
        if (!start.equals(LocalDate.MIN)) {
            startstr = format.format(start);
        }
        String stopstr = "";
        if (!stop.equals(LocalDate.MAX)) {
            // Writes the inclusive last day, so valueOf's parse followed by the constructor's +1
            // restores the same stored stop.
            stopstr = format.format(stop.minusDays(1));
        }
        // e.g. ALL_DATES prints "[id=0,start=,stop=,period=UNDEFINED]", which valueOf parses back
        // into a new unbounded range.
        return "[id=" + id + ",start=" + startstr + ",stop=" + stopstr + ",period=" + period + "]";
    }

    private static DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMdd");
}
