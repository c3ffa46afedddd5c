/*
 * Computes the current financial year from the month and day of financialYearStartDate.
 */
package com.branolio.data;

import java.util.Date;

import org.joda.time.DateTime;

class ThisFinancialYearRange extends FinancialYearRange {

	public ThisFinancialYearRange() {
		super(9);
	}
	
	@Override
	public void setFinancialYearStartDate(Date financialYearStartDate) {
		this.financialYearStartDate = financialYearStartDate;
		refreshDay();
	}
		
	@Override
	protected void refreshDay() {
		super.refreshDay();
		DateTime now = new DateTime();
		// If this year's start day at midnight has passed, the year runs from it to one
		// millisecond before the same day next year. Otherwise the year began on that day last
		// year and ends one millisecond before this year's start day.
		DateTime startDate = new DateTime(financialYearStartDate).withYear(now.getYear()).withMillisOfDay(0);
		if (startDate.isBeforeNow()) {
			start = startDate.toDate();
			stop = startDate.plusYears(1).minusMillis(1).toDate();
		} else {
			start = startDate.minusYears(1).toDate();
			stop = startDate.minusMillis(1).toDate();
		}
	}
}
