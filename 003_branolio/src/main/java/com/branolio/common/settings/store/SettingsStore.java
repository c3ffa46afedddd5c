/*
 * Contract for writing the values held by Settings to a file stream and reading them back;
 * Settings.load and save catch any exception thrown.
 */
package com.branolio.common.settings.store;

import com.branolio.common.settings.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * @file SettingsStore.java
 * @brief Generic settings store
 *
 */
public interface SettingsStore
{
  public void write(Settings settings, FileOutputStream out) throws Exception;

  public void read(Settings settings, FileInputStream in) throws Exception;
}
