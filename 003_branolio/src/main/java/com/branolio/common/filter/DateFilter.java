/*
 * Base for filters on a date field: getDateRange returns the last DateRange among the arguments,
 * or DateRange.ALL_DATES when none is set.
 */
package com.branolio.common.filter;

import com.branolio.data.DateRange;

public abstract class DateFilter extends Filter {

	public DateFilter(Integer code) {
		super(code,"Date");
	}

	protected DateRange getDateRange() {
		DateRange retValue = DateRange.ALL_DATES;
		if (getArgs() != null) {
			for (Object arg:getArgs()) {
				if (arg instanceof DateRange) {
					retValue = (DateRange) arg;
				}
			}
		}
		return retValue;
	}
	
}
