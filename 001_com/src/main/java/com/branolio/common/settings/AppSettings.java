/*
 * Keeps the application's settings in memory, keyed by Setting objects, and saves them to a file
 * through a SettingsStorage. Settings are registered with their own values. Typed getters fall
 * back to false, 0 or null when a value is missing or of another type. setValue stores a change,
 * notifies SettingChangeListeners and marks the state dirty. load reads the file and clears the
 * dirty flag, while save writes only when it is set. Converters, looked up by value type, turn
 * values into text and back, and the storage receives this instance on both load and store.
 */
package com.branolio.common.settings;

import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.settings.events.SettingChangeEvent;
import com.branolio.common.settings.events.SettingChangeListener;
import com.branolio.common.settings.storage.PropertiesSettingsStorage;
import com.branolio.common.settings.storage.SettingsStorage;
import com.branolio.common.settings.converter.BooleanConverter;
import com.branolio.common.settings.converter.Converter2;
import com.branolio.common.settings.converter.DimensionConverter;
import com.branolio.common.settings.converter.FloatConverter;
import com.branolio.common.settings.converter.IntegerConverter;
import com.branolio.common.settings.converter.LocaleConverter;
import com.branolio.common.settings.converter.LongConverter;
import com.branolio.common.settings.converter.RectangleConverter;
import com.branolio.common.settings.converter.StringConverter;
import com.branolio.common.settings.converter.XStreamConverter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppSettings {
    private static Logger LOG = LoggerFactory.getLogger(AppSettings.class.getName());
    
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static AppSettings instance = null;
    
    /**
     * Current value of each setting. Setting does not override equals or hashCode, so keys match
     * by identity: two Setting objects with the same name are separate entries.
     */
    private Map<Setting, Object> values;
    private SettingsStorage storage;
    private File file;
    private EventListenerList listeners;
    /**
     * True once setValue has stored a change since the last load or successful save; save does
     * nothing while it is false.
     */
    private boolean dirty;
    /**
     * One converter per exact value class. getConverter does a plain map lookup, so a subclass
     * does not find its superclass's converter.
     */
    private Map<Class<?>, Converter2> converters;
    
    /**
     * Starts with settings.properties, relative to the working directory, and a converter for each
     * supported value type. List values go through XStream, and FilterConfiguration goes through
     * its own toString and parse.
     */
    private AppSettings() {
        file = new File("settings.properties");
        values = new HashMap<Setting, Object>();
        converters = new HashMap<Class<?>, Converter2>();
        setConverter(List.class, new XStreamConverter());
        setConverter(String.class, new StringConverter());
        setConverter(Locale.class, new LocaleConverter());
        setConverter(Rectangle.class, new RectangleConverter());
        setConverter(Dimension.class, new DimensionConverter());
        setConverter(Integer.class, new IntegerConverter());
        setConverter(Long.class, new LongConverter());
        setConverter(Float.class, new FloatConverter());
        setConverter(Boolean.class, new BooleanConverter());
        setConverter(FilterConfiguration.class, new Converter2() {
            public String toText(Object object) {
                return object.toString();
            }

            public Object fromText(String text) {
                return FilterConfiguration.parse(text);
            }
        });
        storage = createStorage();
        listeners = new EventListenerList();
        dirty = false;
    }
    
    private SettingsStorage createStorage() {
        return new PropertiesSettingsStorage();
    }
    
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        
        return instance;
    }
    
    public void registerAll(Setting[] settings) {
        for (int i = 0; i < settings.length; i++) {
            register(settings[i]);
        }
    }
    
    /**
     * The setting's own value becomes its current value. Registering again overwrites any value
     * set in the meantime, without events and without touching the dirty flag.
     */
    public void register(Setting setting) {
        values.put(setting, setting.getValue());
    }
    
    public void unregister(Setting setting) {
        values.remove(setting);
    }
    
    /**
     * Snapshot of the registered settings in HashMap order, which is unspecified.
     */
    public Setting[] getKeys() {
        return values.keySet().toArray(new Setting[0]);
    }
    
    public void setConverter(Class<?> type, Converter2 converter) {
        converters.put(type, converter);
    }
    
    /**
     * For a type with no converter, returns a new StringConverter and logs a warning. The fallback
     * is not stored, so each such call warns again.
     */
    public Converter2 getConverter(Class<?> type) {
        Converter2 converter = converters.get(type);
        
        if (converter == null) {
            converter = new StringConverter();
            LOG.warn("No converter available for type " + type + ". Using " +
                "String instead.");
        }
        
        return converter;
    }
    
    public void setFile(File file) {
        this.file = file;
    }
    
    public File getFile() {
        return file;
    }
    
    /**
     * Returns a Calendar day constant, for example Calendar.MONDAY (2) for Locale.GERMANY and
     * Calendar.SUNDAY (1) for Locale.US.
     */
    public int getFirstDayOfWeek(Locale locale) {
        return Calendar.getInstance(locale).getFirstDayOfWeek();
    }
    
    /**
     * The setting must hold a String, since its length is read. An empty pattern gives the
     * localized short date style, and any other text is used as a DateTimeFormatter pattern.
     */
    public DateTimeFormatter getDateTimeFormatter(Setting setting) {
    	String pattern = getString(setting);
    	if (pattern.length() == 0) {
    		return DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
    	} else {
    		return DateTimeFormatter.ofPattern(pattern);
    	}
    }
    
    public DateFormat getDateFormat(Setting setting) {
        String pattern = getString(setting);
        
        if (pattern.length() == 0) {
            return DateFormat.getDateInstance(DateFormat.SHORT);
        } else {
            return new SimpleDateFormat(pattern);
        }
    }
    
    /**
     * Empty text picks the short time style and the word "medium" the medium one. Any other text
     * is a SimpleDateFormat pattern, e.g. "HH:mm".
     */
    public DateFormat getTimeFormat(Setting setting) {
        String pattern = getString(setting);
        
        if (pattern.length() == 0) {
            return DateFormat.getTimeInstance(DateFormat.SHORT);
        } else {
            if (pattern.equals("medium")) {
                return DateFormat.getTimeInstance(DateFormat.MEDIUM);
            } else {
                return new SimpleDateFormat(pattern);
            }
        }
    }
    
    /**
     * When both formats are SimpleDateFormat, joins their patterns with a space, e.g. "dd.MM.yyyy"
     * and "HH:mm" give "dd.MM.yyyy HH:mm". Otherwise it returns the short date and time style of
     * the default locale.
     */
    public DateFormat getCombinedFormat(Setting dateSetting,
        Setting timeSetting) {
        DateFormat dateFormat = getDateFormat(dateSetting);
        DateFormat timeFormat = getTimeFormat(timeSetting);
        
        if (dateFormat instanceof SimpleDateFormat &&
            timeFormat instanceof SimpleDateFormat) {
            return new SimpleDateFormat(
                ((SimpleDateFormat)dateFormat).toPattern() + " " +
                    ((SimpleDateFormat)timeFormat).toPattern());
        } else {
            LOG.warn("Date and time formats are not instances of " +
                "SimpleDateFormat: " + dateFormat + ", " + timeFormat);
            return DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT);
        }
    }
    
    public Locale getLocale(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof Locale ? (Locale)object : null);
    }
    
    /**
     * Like the other typed getters, returns a fallback (false here) when the setting is
     * unregistered or holds another type. No conversion is tried, so a Long value read through
     * getInt gives 0.
     */
    public boolean getBoolean(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof Boolean ? ((Boolean)object).booleanValue() : false);
    }
    
    public long getLong(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof Long ? ((Long)object).longValue() : 0);
    }
    
    public int getInt(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof Integer ? ((Integer)object).intValue() : 0);
    }
    
    public float getFloat(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof Float ? ((Float)object).floatValue() : 0);
    }
    
    public Rectangle getRectangle(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof Rectangle ? (Rectangle)object : null);
    }
    
    public Dimension getDimension(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof Dimension ? (Dimension)object : null);
    }
    
    public String getString(Setting setting) {
        Object object = getRawValue(setting);
        
        return (object instanceof String ? (String)object : null);
    }
    
    /**
     * A String is resolved to an absolute path against the working directory, and a File is
     * returned as stored.
     */
    public File getFileValue(Setting setting) {
        Object object = getRawValue(setting);
        
        if (object instanceof String) {
            return new File((String)object).getAbsoluteFile();
        } else if (object instanceof File) {
            return (File)object;
        }
        
        return null;
    }
    
    /**
     * Returns a new FilterConfiguration built by its copy constructor rather than the stored
     * instance, or null for a missing or other value.
     */
    public FilterConfiguration getValueCopy(Setting setting) {
        Object object = getRawValue(setting);
        return (object instanceof FilterConfiguration ? new FilterConfiguration((FilterConfiguration)object) : null);
    }
    
    public Object getRawValue(Setting setting) {
        return values.get(setting);
    }
    
    /**
     * Stores and announces a change only when the new value is non-null, an instance of the
     * setting's type and not equal to the current one. Anything else is dropped without notice,
     * e.g. the String "5" for an Integer setting. An unregistered setting is added here, with null
     * as its old value.
     */
    public void setValue(Setting setting, Object newValue) {
        Object oldValue = values.get(setting);
        
        if (newValue != null &&
            setting.getType().isAssignableFrom(newValue.getClass()) &&
            !newValue.equals(oldValue)) {
            LOG.debug("Setting changed - setting: " + setting + ", " +
                "new value: " + newValue + ", old value: " + oldValue);
            
            values.put(setting, newValue);
            // Listeners are called synchronously, before the dirty flag is set.
            fireValueChanged(setting, oldValue, newValue);
            dirty = true;
        }
    }
    
    /**
     * Sets back the setting's own value through setValue, so listeners hear of it and dirty is set
     * if the value differed.
     */
    public void resetValue(Setting setting) {
        setValue(setting, setting.getValue());
    }
    
    /**
     * Reads the file only if it exists. Any failure is logged and not thrown.
     */
    public void load() {
        LOG.info("Loading the application settings...");
        
        try {
            if (file.exists()) {
                try (FileInputStream input = new FileInputStream(file)) {
                    storage.load(this, input);
                }
            }
        } catch (Exception exception) {
            LOG.warn("Failed to load the application settings.", exception);
        }
        
        // Cleared whatever the storage did, so values just read from the file don't count as
        // unsaved changes.
        dirty = false;
    }
    
    public void save() {
        LOG.info("Saving the application settings...");
        
        if (!dirty) {
            LOG.info("No setting has changed.");
            return;
        }
        
        // A null parent means a bare file name, such as the default, which resolves in the working
        // directory. Only a named but absent directory is created.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            LOG.warn(file.getParentFile() + " doesn't exist and will be " +
                "created.");
            
            try {
                FileUtils.forceMkdir(file.getParentFile());
            } catch (Exception exception) {
                LOG.error("Failed to create settings directory " +
                    file.getParentFile(), exception);
                return;
            }
        }
        
        try {
            // Write to a temporary file first, then copy it over the settings file
            File tmpFile = new File(file.getParentFile(), file.getName() +
                System.currentTimeMillis() + ".tmp");
            // The temporary file sits beside the target, named from the file name and the current
            // milliseconds, e.g. settings.properties12345.tmp. A store failure deletes it and
            // rethrows to the outer handler.
            try (FileOutputStream output = new FileOutputStream(tmpFile)) {
                storage.store(this, output);
            } catch (Exception exception) {
                tmpFile.delete();
                throw exception;
            }
            // dirty is cleared only after the copy succeeds, so a failed save leaves it set and a
            // later save tries again.
            FileUtils.copyFile(tmpFile, file);
            tmpFile.delete();
            LOG.info("Settings saved successfully.");
            dirty = false;
        } catch (Exception exception) {
            LOG.warn("Failed to save the application settings.", exception);
        }
    }
    
    public void addListener(SettingChangeListener listener) {
        listeners.add(SettingChangeListener.class, listener);
    }
    
    public void removeListener(SettingChangeListener listener) {
        listeners.remove(SettingChangeListener.class, listener);
    }
    
    protected void fireValueChanged(Setting setting, Object oldValue,
        Object newValue) {
        // The listener list holds class/listener pairs; walk it backwards
        Object []arguments = listeners.getListenerList();
        
        // The array holds class and listener in pairs, so i steps by two over the class slots from
        // the end. The listener added last is notified first, and each one gets its own event.
        for (int i = arguments.length-2; i >= 0; i -= 2) {
            if (arguments[i] == SettingChangeListener.class) {
                ((SettingChangeListener)arguments[i+1]).settingChanged(
                    new SettingChangeEvent(this, setting, oldValue, newValue));
            }
        }
    }
}
