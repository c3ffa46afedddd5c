/*
 * Writes the value with toString and reads text back through AddTimeMethod.fromString, so both
 * must use the same form.
 */
package com.branolio.shortcut.converter;

import com.branolio.common.settings.converter.Converter2;
import com.branolio.ui.timeentry.AddTimeMethod;

public class ResourceConverter implements Converter2 {

	@Override
	public String toText(Object o) {
		return o.toString();
	}

	@Override
	public Object fromText(String text) {
		return AddTimeMethod.fromString(text);
	}
}
