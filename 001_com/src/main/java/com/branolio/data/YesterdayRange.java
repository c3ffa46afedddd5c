package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import org.threeten.extra.LocalDateRange;

/**
 * YesterdayRange - A custom implementation of a date range for yesterday's data.
 */
class YesterdayRange extends StampedDateRange {

    /**
     * Constructs a new YesterdayRange.
     */
    public YesterdayRange() {
        // Id 2 is the value DateRange.valueOf maps back to YESTERDAY, so the two must stay in
        // step.
        super(2, DateRange.Period.DAY);
    }

    /**
     * Refreshes the stamp of this date range.
     */
    @Override
    protected void refreshStamp() {
        super.refreshStamp();
        LocalDateRange yesterdayRange = DateRanges.yesterdayRange();
        // The end of a LocalDateRange is exclusive, which matches how DateRange keeps stop one day
        // past the last included day.
        start = yesterdayRange.getStart();
        stop = yesterdayRange.getEnd();
    }
}
