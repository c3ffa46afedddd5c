/*
 * Computes the financial year before the current one from the month and day of
 * financialYearStartDate.
 */
package com.branolio.data;

import java.util.Date;

import org.joda.time.DateTime;

class LastFinancialYearRange extends FinancialYearRange {

	public LastFinancialYearRange() {
		super(10);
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
		// Moves the start's day into this year at midnight. If that moment has passed, last year
		// ran from one year before it to one millisecond before it; otherwise the current year
		// began a year earlier, so both bounds shift back one more year.
		DateTime startDate = new DateTime(financialYearStartDate).withYear(now.getYear()).withMillisOfDay(0);
		if (startDate.isBeforeNow()) {
			start = startDate.minusYears(1).toDate();
			stop = startDate.minusMillis(1).toDate();
		} else {
			start = startDate.minusYears(2).toDate();
			stop = startDate.minusYears(1).minusMillis(1).toDate();
		}
	}
}
