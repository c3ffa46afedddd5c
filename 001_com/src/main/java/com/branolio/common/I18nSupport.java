/*
 * Serves localized strings from a properties bundle read from a user folder, with all settings in
 * static fields shared by every caller. getBundle loads the bundle lazily through a directory
 * class loader and caches it. Each setter that changes the folder, bundle name, default locale or
 * current locale clears that cache, so the next lookup reloads. The string, format and menu
 * getters all go through getBundle, while getInstalledLocales lists locales from the defaults and
 * the bundle file names.
 */
package com.branolio.common;

import com.branolio.common.lang.DirectoryClassLoader;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class I18nSupport {

	private static Logger log = LoggerFactory.getLogger(I18nSupport.class.getName());

	/**
	 * Null means the next getBundle call reloads the bundle.
	 */
	private static ResourceBundle resourceBundle;
	private static List<Locale> defaultInstalledLocales = new ArrayList<Locale>();
	private static String bundleName = "language";
	private static Locale defaultLocale = new Locale("en", "US");
	private static Locale locale = defaultLocale;
	private static File i18nUserFolder = new File(".");

	private I18nSupport() {
	}

	public static void setUserFolder(File path) {
		i18nUserFolder = path;
		resourceBundle = null;
	}

	public static void setDefaultLocale(Locale locale) {
		defaultLocale = locale;
		resourceBundle = null;
	}

	public static void setBundleName(String name) {
		bundleName = name;
		resourceBundle = null;
	}

	public static void setDefaultInstalledLocales(List<Locale> locales) {
		// The cache is not cleared here because this list only feeds getInstalledLocales.
		defaultInstalledLocales = locales;
	}

	public static List<Locale> getInstalledLocales() {
		List<Locale> locales = new ArrayList<Locale>();
		locales.add(defaultLocale);
		locales.addAll(defaultInstalledLocales);
		// Matches names such as language_de_DE.properties; listFiles returns null if the folder
		// cannot be listed. Duplicates are kept, so a locale that is both configured and found on
		// disk appears twice.
		File[] files = i18nUserFolder.listFiles((FileFilter) new WildcardFileFilter(bundleName + "_??_??.properties"));
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				locales.add(localeFromFile(files[i]));
			}
		}

		Collections.sort(locales, new Comparator<Locale>() {

			public int compare(Locale a, Locale b) {
				// Sorts by each locale's own display name, case-insensitively, e.g. "Deutsch
				// (Deutschland)" before "English (United States)".
				return a.getDisplayName(a).toUpperCase().compareTo(b.getDisplayName(b).toUpperCase());
			}
		});

		return locales;
	}

	private static DirectoryClassLoader createLoader() {
		DirectoryClassLoader loader = new DirectoryClassLoader() {
			// The default locale's resource is served from the
			// base bundle file
			public URL getResource(String res) {
				// With bundle "language" and default locale en_US, a request for
				// language_en_US.properties is answered from language.properties.
				if (res.equals(bundleName + "_" + defaultLocale.toString() + ".properties"))
					res = bundleName + ".properties";
				return super.getResource(res);
			}
		};
		loader.addDirectory(i18nUserFolder);
		return loader;
	}

	private static Locale localeFromFile(File file) {
		String name = file.getName();
		// For language_de_DE.properties this strips the prefix and suffix, leaving "de_DE".
		name = name.substring((bundleName + "_").length(), name.indexOf(".properties"));
		if (name.indexOf("_") == -1) {
			return new Locale(name);
		} else {
			String language = name.substring(0, 2);
			String country = name.substring(3, 5);
			return new Locale(language, country);
		}
	}

	/**
	 * @return Resource bundle with the current language.
	 */
	private static ResourceBundle getBundle() {
		if (resourceBundle == null) {
			// A missing bundle throws MissingResourceException here, which getString also catches.
			resourceBundle = ResourceBundle.getBundle(bundleName, locale, createLoader());
		}
		return resourceBundle;
	}

	public static void setLocale(Locale loc) {
		locale = loc;
		resourceBundle = null;
	}

	/**
	 * Retrieves the current language for a string resource identified by
	 * {@code key} without doing any transformation.
	 */
	public static String getString(String key) {
		try {
			return getBundle().getString(key);
		} catch (MissingResourceException ex) {
			log.error("Failed to read key " + key, ex);
			// A missing key or bundle yields a visible marker such as "!menu.file!" instead of an
			// exception.
			return '!' + key + '!';
		}
	}

	public static String getStringWithColon(String key) {
		return getString(key) + ":";
	}

	public static String getStringWithEllipsis(String key) {
		return getString(key) + "...";
	}

	/**
	 * <p>
	 * Retrieves the current language for a string resource identified by
	 * {@code key} and formats the value using the given {@code arguments}.
	 * </p>
	 * <p>
	 * See {@code java.text.MessageFormat} for details about the syntax of the
	 * formatting pattern.
	 * </p>
	 */
	public static String getStringWithFormat(String key, Object... arguments) {
		// Single quotes are doubled so they print literally: "Don't open {0}" with argument "x"
		// gives "Don't open x". As a result, quotes in resources cannot be used as MessageFormat
		// escapes.
		String pattern = getString(key).replace("'", "''");
		try {
			return MessageFormat.format(pattern, arguments);
		} catch (Exception ex) {
			log.error("Failed to format pattern " + pattern + " for key " + key, ex);
			// On failure the caller gets the quote-doubled pattern without arguments.
			return pattern;
		}
	}

	public static String getMenu(String key) {
		String menuText = getString(key);
		int ind = menuText.indexOf('&');
		// Only the first '&' is removed, so "&File" becomes "File".
		return ind != -1 ? menuText.substring(0, ind) + menuText.substring(ind + 1) : menuText;
	}

	public static char getMenuMnemonic(String key) {
		String menuText = getString(key);
		int ind = menuText.indexOf('&');
		// Returns the character after the first '&', e.g. 'F' for "&File", or char 0 when there is
		// none.
		return ind != -1 ? menuText.charAt(ind + 1) : 0;
	}

}
