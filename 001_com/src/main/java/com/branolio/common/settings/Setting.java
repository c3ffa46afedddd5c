/*
 * Names a setting, fixes its value type and holds the value that AppSettings copies in on register
 * and reads back on reset. getValue and getDefaultValue return the same field, so setValue changes
 * that default itself.
 */
package com.branolio.common.settings;

public final class Setting {
  
    private String name;
    private Class<?> type;
    private Object value;
    
    public Setting(String name, Class<?> type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
    
    public String getName() {
        return name;
    }
    
    public Class<?> getType() {
        return type;
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
    
    public Object getValue() {
        return value;
    }

    public Object getDefaultValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
