package com.branolio.common.filter;

import com.branolio.data.DateRange;

/**
 * A filter that matches on a date range: the last DateRange among the filter's values, or
 * ALL_DATES when there is none.
 */
public abstract class AbstractDateRangeFilter extends Filter2 {

	public AbstractDateRangeFilter(Integer id) {
		super(id, "Date");
	}

	protected DateRange getRange() {
		DateRange range = DateRange.ALL_DATES;
		if (getValues() != null) {
			for (Object value : getValues()) {
				if (value instanceof DateRange) {
					range = (DateRange) value;
				}
			}
		}
		return range;
	}
}
