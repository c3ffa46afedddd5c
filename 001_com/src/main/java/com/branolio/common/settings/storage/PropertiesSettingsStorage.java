/*
 * Saves and restores application settings as a Java properties file keyed by each setting's name.
 * Values are converted to and from text by the converter AppSettings returns for the setting's
 * type. Both directions walk only the settings AppSettings reports, so no other names are written
 * and unknown properties are ignored on load.
 */
package com.branolio.common.settings.storage;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.Setting;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesSettingsStorage implements SettingsStorage {
    private static Logger logger = LoggerFactory.getLogger(PropertiesSettingsStorage.class.getName());

    private static final String HEADER_COMMENT = "DO NOT MODIFY THIS FILE UNLESS YOU KNOW WHAT YOU ARE DOING.";

    @Override
    public void store(AppSettings settings, FileOutputStream out) throws Exception {
        Properties properties = new Properties();
        Setting[] settingArray = settings.getKeys();

        for (int i = 0; i < settingArray.length; i++) {
            Setting setting = settingArray[i];

            Object value = settings.getRawValue(setting);

            // only values that differ from the default are written
            if (value != null) {
                // Uses equals against setting.getValue(), so the value type's equals decides what
                // counts as changed.
                if (!value.equals(setting.getValue())) {
                    String representation = settings.getConverter(setting.getType()).toText(value);
                    properties.setProperty(setting.getName(), representation);
                }
            }

        }

        // Properties.store writes the header comment ahead of the entries.
        properties.store(out, HEADER_COMMENT);
    }

    @Override
    public void load(AppSettings settings, FileInputStream in) throws Exception {
        Properties properties = new Properties();
        properties.load(in);

        Setting[] settingArray = settings.getKeys();
        for (int i = 0; i < settingArray.length; i++) {
            Setting setting = settingArray[i];
            // A setting missing from the file keeps whatever value it already had.
            String v = properties.getProperty(setting.getName());

            if (v != null) {
                try {
                    Object value = settings.getConverter(setting.getType()).fromText(v);

                    // A null conversion result also leaves the current value in place.
                    if (value != null) settings.setValue(setting, value);
                } catch (Exception e) {
                    logger.error("Failed to load setting " + setting.getName() + ". Using the default value " + setting.getValue(), e);
                }
            }
        }
    }
}
