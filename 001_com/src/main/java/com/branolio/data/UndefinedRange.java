/*
 * Keeps a stamped date range for the UNDEFINED period, and each refresh resets its bounds to the
 * week-before-last range.
 */
package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import org.threeten.extra.LocalDateRange;

/**
 * An undefined range.
 */
class UndefinedRange extends StampedDateRange
{
	/**
	 * Constructor.
	 */
	public UndefinedRange()
	{
		super(11, DateRange.Period.UNDEFINED);
	}

	/**
	 * @see StampedDateRange#refreshStamp()
	 */
	@Override
	protected void refreshStamp()
	{
		super.refreshStamp();

		// Both bounds come from this one range and are written after the inherited refresh.
		LocalDateRange range = DateRanges.weekBeforeLastRange();
		start = range.getStart();
		stop = range.getEnd();
	}
}
