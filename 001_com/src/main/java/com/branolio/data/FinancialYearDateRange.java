package com.branolio.data;

import com.branolio.common.lang.DateRanges;

import java.time.LocalDate;
import java.util.Date;

// the last complete financial year before today
class FinancialYearDateRange extends StampedDateRange {

    public FinancialYearDateRange() {
        super(10, DateRange.Period.YEAR);
    }

    @Override
    public void setFinancialYearStartDate( Date financialYearStartDate) {
        this.financialYearStartDate = financialYearStartDate;
        // Recompute start and stop right away so the new start date takes effect without waiting
        // for the range to go stale.
        refreshStamp();
    }
    
    @Override
    protected void refreshStamp() {
        super.refreshStamp();
        int currentYear = DateRanges.today().getYear();
        // The start date is moved into the current year. If that day has been reached, the range
        // is the year ending on it; otherwise it is the year ending one year earlier. For example,
        // with an April start and today in June of year Y, the range runs from April Y-1 to April
        // Y; with today in February, it runs from April Y-2 to April Y-1. A 29 February start
        // becomes 28 February in non-leap years.
        // A business without a financial year start date counts from today.
        LocalDate date = (financialYearStartDate != null ? DateRanges.toAdjustedDate(financialYearStartDate, false) : DateRanges.today()).withYear(currentYear);
        if (!date.isAfter(DateRanges.today())) {
            start = date.minusYears(1);
            stop = date;
        } else {
            start = date.minusYears(2);
            stop = date.minusYears(1);
        }
    }
}
