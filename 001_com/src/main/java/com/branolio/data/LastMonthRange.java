/*
 * Recomputes start and stop after each stamp refresh from DateRanges.lastMonthRange(); stop takes
 * LocalDateRange's end, which is exclusive.
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;
import org.threeten.extra.LocalDateRange;

class LastMonthRange extends StampedDateRange {
		public LastMonthRange() {
			super(6, DateRange.Period.MONTH);
		}

		@Override
		protected void refreshStamp() {
			super.refreshStamp();

			LocalDateRange range = DateRanges.lastMonthRange();
			start = range.getStart();
			stop = range.getEnd();
		}
	}
