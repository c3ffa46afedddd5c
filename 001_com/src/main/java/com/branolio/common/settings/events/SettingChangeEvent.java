/*
 * Event object carrying the setting that changed along with its old and new values. All three are
 * fixed at construction, and the getters are final.
 */
package com.branolio.common.settings.events;

import com.branolio.common.settings.Setting;

import java.util.EventObject;

public class SettingChangeEvent extends EventObject {
    private Setting setting;
    private Object oldValue;
    private Object newValue;

    public SettingChangeEvent(Object source, Setting setting, Object oldValue, Object newValue) {
        super(source);

        this.setting = setting;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    final public Object getNewValue() {
        return newValue;
    }

    final public Object getOldValue() {
        return oldValue;
    }

    final public Setting getSetting() {
        return setting;
    }
}
