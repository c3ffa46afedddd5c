/*
 * Writes the value with toString and parses text back into HotkeyBindings with
 * HotkeyBindings.parse, so both must use the same format.
 */
package com.branolio.shortcut.converter;

import com.branolio.common.settings.converter.Converter2;
import com.branolio.common.system.HotkeyBindings;

public class SystemIdConverter implements Converter2 {

	@Override
	public String toText(Object o) {
		return o.toString();
	}

	@Override
	public Object fromText(String text) {
		return HotkeyBindings.parse(text);
	}
}
