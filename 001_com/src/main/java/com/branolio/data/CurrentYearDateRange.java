/*
 * Refreshing this stamped year-period date range runs the base refresh first, then takes start and
 * stop from DateRanges.lastYearRange().
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;
import org.threeten.extra.LocalDateRange;

class CurrentYearDateRange extends StampedDateRange {

    public CurrentYearDateRange() {
        super(8, DateRange.Period.YEAR);
    }

    @Override
    protected void refreshStamp() {
        super.refreshStamp();
        final LocalDateRange lastYearRange = DateRanges.lastYearRange();
        this.start = lastYearRange.getStart();
        this.stop = lastYearRange.getEnd();
    }
}
