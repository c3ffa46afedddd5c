package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import java.time.LocalDate;
import java.time.LocalTime;

/**
 * StampedDateRange - An implementation of DateRange that keeps track of a stamp date and time.
 */
class StampedDateRange extends DateRange {
    /**
     * The stamp records the day and the day start for which the bounds were computed. When either
     * changes, the range is stale.
     */
    private LocalDate stampDate;
    private LocalTime stampTime;

    /**
     * Constructs a new StampedDateRange.
     *
     * @param id     The ID of this date range.
     * @param period The period of this date range.
     */
    public StampedDateRange(int id, DateRange.Period period) {
        // The range starts unbounded. The refreshStamp call then runs the subclass override, which
        // sets the real bounds before the subclass's own field initializers run.
        super(id, LocalDate.MIN, LocalDate.MAX, period);
        refreshStamp();
    }

    /**
     * Refreshes the stamp of this date range.
     */
    protected void refreshStamp() {
        stampDate = DateRanges.today();
        stampTime = DateRanges.getDayStart();
    }

    /**
     * Checks if this date range is stale.
     *
     * @return true if this date range is stale, false otherwise
     */
    protected boolean isStale() {
        final LocalDate currentDate = DateRanges.today();
        final LocalTime currentTime = DateRanges.getDayStart();
        // The range is also stale when the configured day start changes on the same date.
        return !currentDate.equals(stampDate) || !currentTime.equals(stampTime);
    }

    /**
     * Checks if this date range contains the specified date.
     *
     * @param date The date to check.
     * @return true if this date range contains the specified date, false otherwise
     */
    @Override
    public boolean contains(LocalDate date) {
        // Only contains refreshes stale bounds. getStart, getStop, toString and the other getters
        // return the bounds from the last refresh.
        final boolean stale = isStale();
        if (stale) {
            refreshStamp();
        }
        return super.contains(date);
    }
}
