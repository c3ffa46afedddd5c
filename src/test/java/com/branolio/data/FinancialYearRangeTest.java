/*
 * Checks that the financial-year ranges fall back to today when no start date is set: this year
 * starts today, and last year runs from a year ago to yesterday.
 */
package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.lang.DateRanges;

import java.time.LocalDate;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The main window pushes the business's financial year start into the financial-year ranges; a
 * new business has none.
 */
class FinancialYearRangeTest {

	@Test
	void aBusinessWithoutAFinancialYearStartCountsFromToday() {
		// The ranges are shared constants, so the finally block gives them a start date again
		// whatever the assertions do, leaving them set for other tests.
		try {
			DateRange.THIS_FINANCIAL_YEAR.setFinancialYearStartDate(null);
			DateRange.LAST_FINANCIAL_YEAR.setFinancialYearStartDate(null);
			LocalDate today = DateRanges.today();
			assertEquals(today, DateRange.THIS_FINANCIAL_YEAR.getStart());
			assertEquals(today.minusYears(1), DateRange.LAST_FINANCIAL_YEAR.getStart());
			assertEquals(today.minusDays(1), DateRange.LAST_FINANCIAL_YEAR.getStop());
		} finally {
			DateRange.THIS_FINANCIAL_YEAR.setFinancialYearStartDate(new Date());
			DateRange.LAST_FINANCIAL_YEAR.setFinancialYearStartDate(new Date());
		}
	}
}
