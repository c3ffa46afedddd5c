package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import org.threeten.extra.LocalDateRange;

/**
 * ThisYearRange - A custom implementation of a date range for the current year's data.
 */
class ThisYearRange extends StampedDateRange {

    /**
     * Constructs a new ThisYearRange.
     */
    public ThisYearRange() {
        // Id 7 is the value DateRange.valueOf maps back to THIS_YEAR.
        super(7, DateRange.Period.YEAR);
    }

    /**
     * Refreshes the stamp of this date range.
     */
    @Override
    protected void refreshStamp() {
        super.refreshStamp();
        // The bounds are recomputed on every refresh, so the first contains call in a new year
        // picks up the new year.
        LocalDateRange thisYearRange = DateRanges.thisYearRange();
        start = thisYearRange.getStart();
        stop = thisYearRange.getEnd();
    }
}
