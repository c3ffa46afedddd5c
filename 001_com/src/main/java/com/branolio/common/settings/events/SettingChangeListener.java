/*
 * Listener type with a single callback that receives a SettingChangeEvent.
 */
package com.branolio.common.settings.events;

import java.util.EventListener;

public interface SettingChangeListener extends EventListener {
    public void settingChanged(SettingChangeEvent event);
}
