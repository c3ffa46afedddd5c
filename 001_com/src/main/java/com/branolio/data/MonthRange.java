/*
 * Keeps a stamped date range for the MONTH period, and each stamp refresh resets its bounds to
 * this month's range.
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import org.threeten.extra.LocalDateRange;

/**
 * A date range for a month.
 */
@SuppressWarnings("unused")
class MonthRange extends StampedDateRange
{
	/**
	 * Constructor.
	 */
	public MonthRange()
	{
		super(5, DateRange.Period.MONTH);
	}

	/**
	 * @see StampedDateRange#refreshStamp()
	 */
	@Override
	protected void refreshStamp()
	{
		// The inherited refresh comes first, so these bounds overwrite anything it sets.
		super.refreshStamp();

		// Start and stop are read from one range object, so both bounds come from the same month.
		LocalDateRange range = DateRanges.thisMonthRange();
		start = range.getStart();
		stop = range.getEnd();
	}
}
