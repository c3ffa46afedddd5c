package com.branolio.common.settings;

import com.branolio.common.filter.SearchList;
import com.branolio.common.settings.convert.BooleanConverter;
import com.branolio.common.settings.convert.Converter2;
import com.branolio.common.settings.convert.FloatConverter;
import com.branolio.common.settings.convert.IntegerConverter;
import com.branolio.common.settings.convert.LocaleConverter;
import com.branolio.common.settings.convert.LongConverter;
import com.branolio.common.settings.converter.RectangleConverter;
import com.branolio.common.settings.convert.StringConverter;
import com.branolio.common.settings.convert.XStreamConverter;
import com.branolio.common.event.ValueEvent;
import com.branolio.common.event.ValueListener;
import com.branolio.common.settings.store.PropertiesStore;
import com.branolio.common.settings.store.SettingsStore;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @file Settings.java
 * @brief Generic settings manager for property file based applications
 *
 */
public final class Settings
{
  private static Logger log = LoggerFactory.getLogger(Settings.class.getName());

  private static Settings instance;

  private Map<Setting, Object> values = new HashMap<Setting, Object>();

  private SettingsStore store;

  private File file = new File("settings.properties");

  private EventListenerList listeners;

  private boolean dirty;

  private Map<Class<?>, Converter2> converters = new HashMap<Class<?>, Converter2>();

  private Settings()
  {
    registerConverter(List.class, new XStreamConverter());
    registerConverter(String.class, new StringConverter());
    registerConverter(Locale.class, new LocaleConverter());
    registerConverter(Rectangle.class, new RectangleConverter());
    registerConverter(Integer.class, new IntegerConverter());
    registerConverter(Long.class, new LongConverter());
    registerConverter(Float.class, new FloatConverter());
    registerConverter(Boolean.class, new BooleanConverter());

    store = createStore();
    listeners = new EventListenerList();
    dirty = false;
  }

  private SettingsStore createStore()
  {
    return new PropertiesStore();
  }

  public static Settings getInstance()
  {
    if (instance == null)
    {
      instance = new Settings();
    }

    return instance;
  }

  /**
   * Registers all the specified settings.
   *
   * @param settings the settings to register
   * @see #register
   */
  public void registerAll(Setting[] settings)
  {
    for (int i = 0; i < settings.length; i++)
    {
      register(settings[i]);
    }
  }

  /**
   * Registers the setting with this settings manager. Note that changing a
   * setting before calling this method has no effect. In that case, the new
   * value would be assumed to match the default value, set by the last call to
   * {@link Setting#setValue(Object)}.
   *
   * @param setting the setting to register
   */
  public void register(Setting setting)
  {
    values.put(setting, setting.getValue());
  }

  /**
   * Unregisters the setting, so this settings manager does not manage it
   * anymore. However, it does not change the register setting. This setting
   * will keep the last value until the application is closed.
   *
   * @param setting the setting to unregister
   */
  public void unregister(Setting setting)
  {
    values.remove(setting);
  }

  /**
   * Retrieves the settings managed by this settings manager.
   *
   * @return the settings managed
   */
  public Setting[] getSettings()
  {
    return values.keySet().toArray(new Setting[0]);
  }

  /**
   * Registers a converter between the provided type and String.
   * 
   * @param type the converter type
   * @param converter the type converter to register
   */
  public void registerConverter(Class<?> type, Converter2 converter)
  {
    converters.put(type, converter);
  }
  
  public Converter2 getConverter(Class<?> type)
  {
    Converter2 converter = converters.get(type);
    
    if (converter == null)
    {
      converter = new StringConverter();
      
      log.warn("No converter available for type " + type + ". " +
          "Using String instead.");
    }
    
    return converter;
  }
  
  public void setFile(File file) {
		this.file = file;
	}
  
  public File getFile() {
		return file;
	}

  /* Utilities */

  /**
   * Retrieves the first day of the week for the specified locale.
   *
   * @param locale the locale (could be retrieved from the settings)
   * @return the first day of the week for a specific locale 
   */
  public int getFirstDayOfWeek(Locale locale)
  {
    return Calendar.getInstance(locale).getFirstDayOfWeek();
  }

  public DateFormat getDateFormat(Setting setting)
  {
    String pattern = getString(setting);

    if (pattern.length() == 0)
    {
      return DateFormat.getDateInstance(DateFormat.SHORT);
    }

    return new SimpleDateFormat(pattern);
  }

  public DateFormat getTimeFormat(Setting setting)
  {
    String pattern = getString(setting);

    if (pattern.length() == 0)
    {
      return DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    return new SimpleDateFormat(pattern);
  }

  public DateFormat getDateTimeFormat(Setting dateSetting, Setting timeSetting)
  {
    DateFormat dateFormat = getDateFormat(dateSetting);
    DateFormat timeFormat = getTimeFormat(timeSetting);

    if (!(dateFormat instanceof SimpleDateFormat) ||
        !(timeFormat instanceof SimpleDateFormat))
    {
      log.warn("Date and time formats are not instances of SimpleDateFormat: " +
          dateFormat + ", " + timeFormat);

      return DateFormat.getDateTimeInstance(DateFormat.SHORT,
          DateFormat.SHORT);
    }

    return new SimpleDateFormat(((SimpleDateFormat)dateFormat).toPattern() +
        " " + ((SimpleDateFormat)timeFormat).toPattern());
  }

  /* Getter methods */

  public Locale getLocale(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof Locale? (Locale)value : null);
  }
  public boolean getBoolean(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof Boolean? ((Boolean)value).booleanValue() : false);
  }

  public long getLong(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof Long? ((Long)value).longValue() : 0);
  }

  public int getInt(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof Integer? ((Integer)value).intValue() : 0);
  }

  public float getFloat(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof Float? ((Float)value).floatValue() : 0);
  }

  public Rectangle getRectangle(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof Rectangle? (Rectangle)value : null);
  }

  public String getString(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof String? (String)value : null);
  }

  public File getFile(Setting setting)
  {
    Object value = getObject(setting);
        
    if (value instanceof String)
    {
    	return new File((String)value).getAbsoluteFile();
    }
    if (value instanceof File)
    {
    	return (File)value;
    }
    
    return null;
  }
  public SearchList getDimension(Setting setting)
  {
    Object value = getObject(setting);
    return (value instanceof SearchList? new SearchList((SearchList)value) :
        null);
  }

  public Object getObject(Setting setting)
  {
    return values.get(setting);
  }

  /* Other methods */

  /**
   * Updates the provided setting with the new value. The new value should not
   * be null or equal to the old value.
   *
   * @param setting the setting to update
   * @param value the setting value
   */
  public void setValue(Setting setting, Object value)
  {
    Object oldValue = values.get(setting);

    if (value != null && setting.getType().isAssignableFrom(value.getClass()) &&
        !value.equals(oldValue))
    {
      log.debug("Setting changed - setting: " + setting + ", new value: " +
          value + ", old value: " + oldValue);

      values.put(setting, value);

      fireSettingChanged(setting, oldValue, value);

      dirty = true;
    }
  }

  /**
   * Loads the settings from the settings file, if it exists.
   */
  public void load()
  {
    log.info("Loading the application settings...");

    try
    {
    	if (file.exists()) {
    		FileInputStream in = new FileInputStream(file);

    		try
    		{
    			store.read(this, in);
    		}
    		finally
    		{
    			in.close();
    		}
    	}
    }
    catch (Exception e)
    {
      log.warn("Failed to load the application settings.", e);
    }

    dirty = false;
  }

  /**
   * Saves the settings to the settings file. Note that properties which have
   * not been changed are not saved to the file. Note also that the saved
   * properties will override the defaults.
   */
  public void save()
  {
    log.info("Saving the application settings...");

    if (!dirty)
    {
      log.info("No setting has changed.");

      return;
    }

    try
    {
      // First save to a temporal file to avoid overwriting the original one
      // in case an exception occurs.
      File tempFile = new File(file.getParentFile(),
          file.getName() + System.currentTimeMillis() + ".tmp");

      FileOutputStream out = new FileOutputStream(tempFile);
      
      try
      {
        store.write(this, out);

        out.close();
      
        FileUtils.copyFile(tempFile, file);
      }
      finally
      {
        out.close();
      
        tempFile.delete();
      }

      log.info("Settings saved successfully.");

      dirty = false;
    }
    catch (Exception e)
    {
      log.warn("Failed to save the application settings.", e);
    }
  }

  /**
   * Add a ValueListener.
   *
   * @param l the ValueListener to be added
   */
  public void addSettingListener(ValueListener l)
  {
    listeners.add(ValueListener.class, l);
  }

  /**
   * Remove a ValueListener.
   *
   * @param l the ValueListener to be removed
   */
  public void removeSettingListener(ValueListener l)
  {
    listeners.remove(ValueListener.class, l);
  }

  /**
   * Notify all listeners that have registered interest for
   * notification on this event type. 
   * 
   * @param setting the source Setting of the event
   * @param oldValue the old setting value
   * @param newValue the new setting value
   * @see EventListenerList
   */
  protected void fireSettingChanged(Setting setting, Object oldValue, Object newValue)
  {
    // Guaranteed to return a non-null array
    Object listenerList[] = listeners.getListenerList();
    
    // Process the listeners last to first, notifying those 
    // that are interested in this event. 
    for (int i = listenerList.length - 2; i >= 0; i -= 2)
    {
      if (listenerList[i] == ValueListener.class)
      {
        ((ValueListener)listenerList[i + 1]).valueChanged(
            new ValueEvent(this, setting, oldValue, newValue));
      }
    }
  }
}
