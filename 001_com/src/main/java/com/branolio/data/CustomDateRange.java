/*
 * Refreshing this stamped date range with an UNDEFINED period runs the base refresh first, then
 * sets start and stop from DateRanges.semiMonthRange().
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;
import org.threeten.extra.LocalDateRange;

class CustomDateRange extends StampedDateRange {

    public CustomDateRange() {
        super(12, DateRange.Period.UNDEFINED);
    }

    @Override
    protected void refreshStamp() {
        super.refreshStamp();
        final LocalDateRange lastSemiMonthRange = DateRanges.semiMonthRange();
        this.start = lastSemiMonthRange.getStart();
        this.stop = lastSemiMonthRange.getEnd();
    }
}
