/*
 * Refreshing this stamped date range sets start and stop from DateRanges.lastWeekRange() and
 * stores the current DateRanges.firstDayOfWeek() value, which isStale later compares against.
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;
import org.threeten.extra.LocalDateRange;

class CurrentWeekDateRange extends StampedDateRange {

    private int weekOfYear = DateRanges.firstDayOfWeek();

    public CurrentWeekDateRange() {
        super(4, DateRange.Period.WEEK);
    }

    @Override
    protected void refreshStamp() {
        super.refreshStamp();
        weekOfYear = DateRanges.firstDayOfWeek();
        final LocalDateRange lastWeekRange = DateRanges.lastWeekRange();
        this.start = lastWeekRange.getStart();
        this.stop = lastWeekRange.getEnd();
    }

    @Override
    protected boolean isStale() {
        // Stale when the base check says so, or when firstDayOfWeek() now returns a value
        // different from the one stored at the last refresh.
        return super.isStale() || this.weekOfYear != DateRanges.firstDayOfWeek();
    }
}
