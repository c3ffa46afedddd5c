/*
 * Writes the value with toString and parses text back with FilterConfiguration.parse, so both must
 * use the same format.
 */
package com.branolio.shortcut.converter;

import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.settings.converter.Converter2;

public class StringConverter implements Converter2 {

	@Override
	public String toText(Object o) {
		return o.toString();

	}

	@Override
	public Object fromText(String text) {
		return FilterConfiguration.parse(text);
	}
}
