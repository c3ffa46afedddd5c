package com.branolio.converter;

import com.branolio.common.system.HotkeyBindings;
import com.branolio.common.settings.convert.Converter2;

/**
 * Default implementation of Converter2.<br>
 * Parses values through HotkeyBindings
 */
public class DefaultConverter implements Converter2 {

	/**
	 * Formats an object as its string representation
	 */
	@Override
	public String format(Object obj) {
		return obj.toString();
	}

	/**
	 * Parses a string representation into a HotkeyBindings value
	 */
	@Override
	public Object parse(String obj) {
		return HotkeyBindings.parse(obj);
	}

}
