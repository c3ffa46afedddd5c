/*
 * Base class for the financial-year presets. It stores the current day as a yyyyMMdd key and calls
 * refreshDay again when a bound is read on a later day. Subclasses override refreshDay to
 * recompute start and stop from financialYearStartDate.
 */
package com.branolio.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class FinancialYearRange extends DateRange {

	private static DateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd");
	private String currentDay;
	
	public FinancialYearRange(int id) {
		super(id, null, null);
		// The call dispatches to any subclass override, so the bounds exist as soon as
		// construction finishes.
		refreshDay();
	}
	
	protected void refreshDay() {
		currentDay = dateKeyFormat.format(new Date());
	}
	
	private boolean isDayChanged() {
		String newDay = dateKeyFormat.format(new Date());
		return !newDay.equals(currentDay);
	}
	
	@Override
	public Date getStartDate() {
		if (isDayChanged()) {
			refreshDay();
		}
		return super.getStartDate();
	}
	
	@Override
	public Date getStopDate() {
		if (isDayChanged()) {
			refreshDay();
		}
		return super.getStopDate();
	}

}
