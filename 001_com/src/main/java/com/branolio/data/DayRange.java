/*
 * Keeps a stamped date range for the DAY period, and each stamp refresh resets its bounds to the
 * range DateRanges gives for today.
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import org.threeten.extra.LocalDateRange;

/**
 * A date range for a day.
 */
@SuppressWarnings("unused")
class DayRange extends StampedDateRange
{
	/**
	 * Constructor.
	 */
	public DayRange()
	{
		super(1, DateRange.Period.DAY);
	}

	/**
	 * @see StampedDateRange#refreshStamp()
	 */
	@Override
	protected void refreshStamp()
	{
		// Runs the inherited refresh first, so the start and stop set below are the last values
		// written.
		super.refreshStamp();

		LocalDateRange range = DateRanges.todayRange();
		start = range.getStart();
		stop = range.getEnd();
	}
}
