/*
 * Writes a DateRange with toString and reads it back with DateRange.valueOf, so both must agree on
 * the format.
 */
package com.branolio.shortcut.converter;

import com.branolio.common.settings.converter.Converter2;
import com.branolio.data.DateRange;

public class DateRangeConverter implements Converter2 {

	@Override
	public String toText(Object o) {
		return o.toString();
	}

	@Override
	public Object fromText(String text) {
		return DateRange.valueOf(text);
	}
}
