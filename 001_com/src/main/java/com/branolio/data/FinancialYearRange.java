package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import java.time.LocalDate;
import java.util.Date;

/**
 * A financial year range.
 */
@SuppressWarnings("unused")
class FinancialYearRange extends StampedDateRange
{
	/**
	 * Constructor.
	 */
	public FinancialYearRange()
	{
		super(9, DateRange.Period.YEAR);
	}

	/**
	 * Sets the financial year start date.
	 *
	 * @param financialYearStartDate The date to set.
	 */
	@Override
	public void setFinancialYearStartDate(final Date financialYearStartDate)
	{
		this.financialYearStartDate = financialYearStartDate;

		// Refreshes at once so start and stop follow the new date.
		refreshStamp();
	}

	/**
	 * @see StampedDateRange#refreshStamp()
	 */
	@Override
	protected void refreshStamp()
	{
		super.refreshStamp();

		// Get the date with the year set to the current year
		int currentYear = DateRanges.today().getYear();
		// A business without a financial year start date counts from today.
		LocalDate date = financialYearStartDate != null ? DateRanges.toAdjustedDate(financialYearStartDate, false) : DateRanges.today();
		// On 29 February, withYear into a non-leap year gives 28 February.
		date = date.withYear(currentYear);

		// If this year's financial year start date has been reached
		if (!date.isAfter(DateRanges.today()))
		{
			// This is our date range
			start = date;
			// Example: a start three months ago gives a range from that day to the same day next
			// year.
			stop = date.plusYears(1);
		}
		else
		{
			// Otherwise, last year is our range
			start = date.minusYears(1);
			// A start equal to today is not after today, so it does not land here; only later
			// starts do.
			stop = date;
		}
	}
}
