package com.branolio.converter;

import com.branolio.common.settings.convert.Converter2;
import com.branolio.ui.timeentry.AddTimeMethod;

/**
 * Implementation of Converter2 for AddTimeMethod objects
 */
public class ComponentConverter implements Converter2 {

	/**
	 * Formats an AddTimeMethod value as its string representation
	 */
	@Override
	public String format(Object obj) {
		return obj.toString();
	}

	/**
	 * Parses an AddTimeMethod value from its string representation
	 */
	@Override
	public Object parse(String obj) {
		return AddTimeMethod.fromString(obj);
	}
}
