/*
 * Saves and restores the values held by Settings as a java.util.Properties file keyed by each
 * setting's name. write walks the registered settings, skips null values and those equal to the
 * setting's default, formats the rest with the converter for the setting's type, and stores them
 * under a fixed header. read loads the file, parses each entry it finds with the same converter,
 * and passes the result to Settings.setValue. An entry that fails to parse is logged, and that
 * setting keeps its current value.
 */
package com.branolio.common.settings.store;

import com.branolio.common.settings.Setting;
import com.branolio.common.settings.Settings;
import com.branolio.common.settings.convert.Converter2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @file PropertiesStore.java
 * @brief Creates and stores property files
 *
 */
public class PropertiesStore implements SettingsStore
{
  private static Logger log = LoggerFactory.getLogger(PropertiesStore.class.getName());
  
  private static final String HEADER = "DO NOT MODIFY THIS FILE UNLESS YOU " +
      "KNOW WHAT YOU ARE DOING.";

  public void write(Settings settings, FileOutputStream out) throws Exception
  {
    Properties properties = new Properties();

    Setting[] array = settings.getSettings();

    for (int i = 0; i < array.length; i++)
    {
    	Setting setting = array[i];
      Object value = settings.getObject(setting);

      if (value != null)
      {
        // Only values that differ from the default are written. A value reset to its default, such
        // as Boolean.TRUE for a TRUE default, therefore drops out of the file.
        if (!value.equals(setting.getValue()))
        {
        	Converter2 converter = settings.getConverter(setting.getType());

        	String s = converter.format(value);

            properties.setProperty(setting.getName(), s);
        }
      }
    }

    properties.store(out, HEADER);
  }

  public void read(Settings settings, FileInputStream in) throws Exception
  {
    Properties properties = new Properties();

    properties.load(in);

    Setting[] array = settings.getSettings();

    for (int i = 0; i < array.length; i++)
    {
    	Setting setting = array[i];
      String property = properties.getProperty(setting.getName());

      if (property != null)
      {
        try
        {
        	Converter2 converter = settings.getConverter(setting.getType());

          Object value = converter.parse(property);

          if (value != null)
          {
            // setValue ignores a parsed value whose class does not fit the setting's type or that
            // equals the current value.
            settings.setValue(setting, value);
          }
        }
        catch (Exception e)
        {
          log.error(
              "Failed to load setting " + setting.getName() + ". " +
              "Using the default value " + setting.getValue(), e);
        }
      }
    }
  }
}
