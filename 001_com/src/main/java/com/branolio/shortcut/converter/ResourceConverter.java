package com.branolio.shortcut.converter;

import com.branolio.common.settings.converter.Converter2;
import com.branolio.ui.timeentry.TimeEntryOption;

public class ResourceConverter implements Converter2 {

	@Override
	public String toText(Object o) {
		return o.toString();
	}

	@Override
	public Object fromText(String text) {
		return TimeEntryOption.fromString(text);
	}
}
