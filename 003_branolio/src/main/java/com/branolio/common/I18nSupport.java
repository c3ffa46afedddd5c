/*
 * Supplies localized strings from properties bundles in a user folder, with helpers for menu
 * labels, mnemonics and formatted messages. All state is static, and the loaded bundle, the folder
 * class loader and the installed-locale list are each built lazily on first use and then cached.
 * setDefaultLocale and setBundleName drop the cached bundle, setUserFolder drops the loader, and
 * setLocale swaps the bundle directly. Missing keys do not throw to callers; they come back
 * wrapped in exclamation points.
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

    private static ResourceBundle messages = null;

    private static DirectoryClassLoader classLoader = null;

    /**
     * Built once by getInstalledLocales, and no setter clears it, so later changes to the folder,
     * bundle name or defaults do not show up in it.
     */
    private static List<Locale> installedLocales = null;

    private static List<Locale> defaultInstalledLocales = new ArrayList<Locale>();

    private static String bundleName = "language";

    private static Locale defaultLocale = new Locale("en", "US");

    private static File i18nUserFolder = new File(".");

    private I18nSupport() {
    }

    public static void setUserFolder(File userFolder) {
        I18nSupport.i18nUserFolder = userFolder;
        // Only the loader is dropped, so a bundle already in messages keeps serving until
        // setLocale, setDefaultLocale or setBundleName replaces or clears it.
        classLoader = null;
    }

    public static void setDefaultLocale(Locale locale) {
        I18nSupport.defaultLocale = locale;
        messages = null;
    }

    public static void setBundleName(String fileName) {
        I18nSupport.bundleName = fileName;
        messages = null;
    }

    public static void setDefaultInstalledLocales(List<Locale> locales) {
        I18nSupport.defaultInstalledLocales = locales;
    }

    public static List<Locale> getInstalledLocales() {
        if (installedLocales == null) {
            installedLocales = new ArrayList<Locale>();

            installedLocales.add(defaultLocale);
            installedLocales.addAll(defaultInstalledLocales);

            // Matches names such as language_de_DE.properties. listFiles returns null when the
            // folder is not a readable directory, which leaves just the default and preset
            // locales, and the default locale may appear twice if a file for it also exists.
            File localeFiles[] = i18nUserFolder.listFiles((FileFilter) new WildcardFileFilter(bundleName + "_??_??.properties"));
            if (localeFiles != null) {
                for (int i = 0; i < localeFiles.length; i++) {
                    installedLocales.add(parseLocaleFile(localeFiles[i]));
                }
            }

            // Sorts by each locale's name in its own language, upper-cased.
            Collections.sort(installedLocales, new Comparator<Locale>() {
                @Override
                public int compare(Locale l1, Locale l2) {
                    return l1.getDisplayName(l1).toUpperCase().compareTo(l2.getDisplayName(l2).toUpperCase());
                }
            });
        }

        return installedLocales;
    }

    private static DirectoryClassLoader getResourceLoader() {
        if (classLoader == null) {
            classLoader = new DirectoryClassLoader() {
                @Override
                public URL getResource(String name) {
                    // the default locale is served from the base bundle file
                    if (name.equals(bundleName + "_" + defaultLocale.toString() + ".properties")) {
                        name = bundleName + ".properties";
                    }
                    return super.getResource(name);
                }
            };
            classLoader.addDirectory(i18nUserFolder);
        }
        return classLoader;
    }

    private static Locale parseLocaleFile(File localeFile) {
        String name = localeFile.getName();
        // For language_fr_FR.properties the text between the prefix and the extension is fr_FR,
        // which gives language fr and country FR; a name without an underscore yields a
        // language-only locale.
        String localeName = name.substring((bundleName + "_").length(), name.indexOf(".properties"));
        if (localeName.indexOf("_") == -1) {
            return new Locale(localeName);
        } else {
            String language = localeName.substring(0, 2);
            String country = localeName.substring(3, 5);
            return new Locale(language, country);
        }
    }

    private static ResourceBundle getResourceBundle() {
        if (messages == null) {
            messages = ResourceBundle.getBundle(bundleName, defaultLocale, getResourceLoader());
        }
        return messages;
    }

    /**
     * Loads the bundle for the given locale without changing defaultLocale, so a later
     * setDefaultLocale or setBundleName call discards it and getResourceBundle reloads with the
     * default.
     */
    public static void setLocale(Locale locale) {
        messages = ResourceBundle.getBundle(bundleName, locale, getResourceLoader());
    }

    public static String getString(String key) {
        try {
            // A bundle that cannot be found also raises MissingResourceException inside this try,
            // so both cases yield the marked key, for example !menu.file!.
            return getResourceBundle().getString(key);
        } catch (MissingResourceException mre) {
            log.error("Failed to read key " + key, mre);
            return '!' + key + '!';
        }
    }

    public static String getStringWithColon(String key) {
        return getString(key) + ":";
    }

    public static String getStringWithEllipsis(String key) {
        return getString(key) + "...";
    }

    public static String getStringWithFormat(String key, Object args[]) {
        // Single quotes are doubled so apostrophes print literally under MessageFormat: Don't save
        // {0} becomes Don''t save {0} and formats to Don't save x. On a format error the escaped
        // pattern is returned unformatted.
        String pattern = getString(key).replace("'", "''");
        try {
            return MessageFormat.format(pattern, args);
        } catch (Exception anyException) {
            log.error("Failed to format pattern " + pattern + " for key " + key, anyException);
            return pattern;
        }
    }

    public static String getMenu(String key) {
        String value = getString(key);

        // Only the first ampersand is removed, so &File becomes File.
        int pos = value.indexOf('&');
        if (pos != -1) {
            value = value.substring(0, pos) + value.substring(pos + 1);
        }

        return value;
    }

    public static char getMenuMnemonic(String key) {
        String value = getString(key);
        int pos = value.indexOf('&');
        // Returns the character after the first ampersand, F for &File, or 0 when there is no
        // ampersand or it is the last character.
        if (pos != -1 && pos + 1 < value.length()) {
            return value.charAt(pos + 1);
        } else {
            return 0;
        }
    }
}
