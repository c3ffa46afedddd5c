package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import org.threeten.extra.LocalDateRange;

/**
 * ThisWeekRange - A custom implementation of a date range for the current week's data.
 */
class ThisWeekRange extends StampedDateRange {
    /**
     * refreshStamp already sets this while the superclass constructor runs; this initializer then
     * sets it again, from the same call.
     */
    private int stamp = DateRanges.firstDayOfWeek();

    /**
     * Constructs a new ThisWeekRange.
     */
    public ThisWeekRange() {
        // Id 3 is the value DateRange.valueOf maps back to THIS_WEEK.
        super(3, DateRange.Period.WEEK);
    }

    /**
     * Refreshes the stamp of this date range.
     */
    @Override
    protected void refreshStamp() {
        super.refreshStamp();
        stamp = DateRanges.firstDayOfWeek();
        LocalDateRange thisWeekRange = DateRanges.thisWeekRange();
        start = thisWeekRange.getStart();
        stop = thisWeekRange.getEnd();
    }

    /**
     * Checks if this date range is stale.
     *
     * @return true if this date range is stale, false otherwise
     */
    @Override
    protected boolean isStale() {
        // A change of the first day of the week shifts the week's bounds even within the same day,
        // so it also marks the range stale.
        return super.isStale() || stamp != DateRanges.firstDayOfWeek();
    }
}
