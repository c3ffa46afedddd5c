package com.branolio.converter;

import com.branolio.common.settings.convert.Converter2;
import com.branolio.data.DateRange;

/**
 * Implementation of Converter2 for DateRange objects
 */
public class DateRangeConverter implements Converter2 {

	/**
	 * Formats a DateRange object in a string representation
	 */
	@Override
	public String format(Object obj){
		return obj.toString();
	}
	
	/**
	 * Parses a DateRange value from its string representation
	 */
	@Override
	public Object parse(String obj){
		return DateRange.valueOf(obj);
	}
}
