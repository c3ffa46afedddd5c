package com.branolio.common.lang;

import java.util.Date;

/**
 * A {@link Date} holding a copy of the time of another date. 
 */
public class DateCopy extends Date {

	public DateCopy() {
		this(new Date());
	}
	
	private DateCopy(Date date) {
		super(date.getTime());
	}
	
	/**
	 * Returns null for null. Otherwise the copy holds only the time value, so later changes to the
	 * source do not reach it.
	 */
	public static DateCopy copyOf(Date date) {
		if (date != null)
			return new DateCopy(date);
		else
			return null;
	}
}
