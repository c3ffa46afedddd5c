/*
 * Stores a filter as its numeric code and resolves it back through FilterRegistry.findById;
 * non-numeric input throws NumberFormatException.
 */
package com.branolio.converter;

import com.branolio.common.filter.Filter;
import com.branolio.common.settings.convert.Converter2;
import com.branolio.util.FilterRegistry;

public class FilterIdConverter implements Converter2 {

	@Override
	public String format(Object obj) {
		return ((Filter) obj).getCode().toString();
	}

	@Override
	public Object parse(String obj) {
		return FilterRegistry.findById(new Integer(obj));
	}

}
