/*
 * Stores a Filter2 as its id and restores it by looking up the parsed integer in FilterRegistry;
 * non-numeric text makes Integer.valueOf throw.
 */
package com.branolio.shortcut.converter;

import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.converter.Converter2;
import com.branolio.util.FilterRegistry;

public class NumberIdConverter implements Converter2 {

	@Override
	public String toText(Object o) {
		Filter2 filter = (Filter2) o;
		return filter.getId().toString();
	}

	@Override
	public Object fromText(String text) {
		return FilterRegistry.findById(Integer.valueOf(text));
	}
}
