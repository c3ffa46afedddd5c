/*
 * Writes three settings through the settings object to a file in a temporary folder, clears them
 * in memory, loads the file and checks that each value came back. The settings definitions and the
 * hotkey converter are registered first, so the store knows the keys and how to turn a
 * HotkeyBindings into text and back. The order register, set, save, reset, load is what makes the
 * checks prove a round trip through the file rather than a value still held in memory.
 */
package com.branolio.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.shortcut.converter.SystemIdConverter;

import java.io.File;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preferences that the dialog writes are read back from the settings file, as after a restart:
 * the hotkeys through the converter Main registers, the update server and a timing switch.
 */
class PreferencesStoreTest {

	@Test
	void preferencesAreKeptAfterSaveAndLoad(@TempDir File folder) {
		AppSettings settings = AppSettings.getInstance();
		settings.registerAll(com.branolio.config.AppSettings.allSettings);
		settings.setConverter(HotkeyBindings.class, new SystemIdConverter());
		// The file is set before save and load, so both use the temporary folder.
		settings.setFile(new File(folder, "branolio.properties"));

		HotkeyBindings hotkeys = new HotkeyBindings();
		hotkeys.add("timer.new", KeyStroke.getKeyStroke("control alt F9"));
		settings.setValue(com.branolio.config.AppSettings.globalHotkeys, hotkeys);
		settings.setValue(com.branolio.config.AppSettings.autoUpdateServer, "http://127.0.0.1:8089");
		// Storing the negation of the current value means the last assertion can tell a value read
		// back from the file from the one held before.
		boolean idle = !settings.getBoolean(com.branolio.config.AppSettings.idleEnabled);
		settings.setValue(com.branolio.config.AppSettings.idleEnabled, idle);
		settings.save();

		// All three are reset before load, so the assertions below can only pass through what load
		// reads from the file.
		settings.resetValue(com.branolio.config.AppSettings.globalHotkeys);
		settings.resetValue(com.branolio.config.AppSettings.autoUpdateServer);
		settings.resetValue(com.branolio.config.AppSettings.idleEnabled);
		settings.load();

		HotkeyBindings loaded = (HotkeyBindings) settings.getRawValue(com.branolio.config.AppSettings.globalHotkeys);
		assertEquals(hotkeys.entries(), loaded.entries());
		assertEquals("http://127.0.0.1:8089", settings.getString(com.branolio.config.AppSettings.autoUpdateServer));
		assertEquals(idle, settings.getBoolean(com.branolio.config.AppSettings.idleEnabled));
	}
}
