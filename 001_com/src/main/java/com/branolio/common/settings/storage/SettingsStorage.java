/*
 * Contract for writing AppSettings to a file stream and reading them back, passing any failure to
 * the caller.
 */
package com.branolio.common.settings.storage;

import com.branolio.common.settings.AppSettings;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public interface SettingsStorage {
    void store(AppSettings settings, FileOutputStream out) throws Exception;

    void load(AppSettings settings, FileInputStream in) throws Exception;
}
