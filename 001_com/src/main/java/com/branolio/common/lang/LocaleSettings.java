package com.branolio.common.lang;

import java.util.Locale;

/**
 * Regional settings: the locale whose number and date formats are used. The stored text is a
 * Locale.toString value such as "de_CH"; an empty text keeps the JVM's format locale.
 */
public final class LocaleSettings {

	private final Locale locale;

	private LocaleSettings(Locale locale) {
		this.locale = locale;
	}

	/**
	 * "de_CH" gives de, CH; "fr" gives the language only; null or empty gives no locale.
	 */
	public static LocaleSettings parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new LocaleSettings(null);
		}
		String[] parts = text.trim().split("_", 3);
		return new LocaleSettings(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
	}

	/**
	 * Makes the locale the default for formatting; settings without a locale change nothing.
	 */
	public static void apply(LocaleSettings settings) {
		if (settings.locale != null) {
			Locale.setDefault(Locale.Category.FORMAT, settings.locale);
		}
	}
}
