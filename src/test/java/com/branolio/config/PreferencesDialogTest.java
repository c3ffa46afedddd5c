/*
 * Drives the preferences dialog on the event thread. The test sets up the settings store, its file
 * and a converter, then finds controls by their localized labels. It picks a dark theme, a font
 * increment of 2, 24-hour time, a timer reminder, the quit question and e-mail, and closes the
 * dialog with the root pane's default button. It then checks the live look and feel and label
 * font, and reads the properties file back to confirm the stored keys. The cleanup puts back the
 * light theme and the default font size, which would otherwise leak into later tests.
 */
package com.branolio.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.shortcut.converter.SystemIdConverter;
import com.branolio.ui.DialogKeys;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.lookandfeel.ThemeManager;
import com.branolio.util.lookandfeel.ThemeManager.ThemeMode;
import com.formdev.flatlaf.FlatLaf;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit ▸ Preferences: the theme, font size, time format, a timer reminder, the quit question and
 * e-mail chosen in the dialog are applied at once and written to the settings file that the next
 * start reads.
 */
class PreferencesDialogTest {

	/**
	 * Theme and fonts are global Swing state, so they are reset on the event thread after each
	 * test.
	 */
	@AfterEach
	void lightThemeAndDefaultFonts() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			SwingUtils.adjustFontSizes(0);
			ThemeManager.setThemeMode(ThemeMode.LIGHT);
			ThemeManager.applyThemeMode();
		});
	}

	/**
	 * A depth-first search for the first button whose text equals the localized string for the
	 * key, or null if none has it.
	 */
	private static AbstractButton button(Container container, String key) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && I18nSupport.getString(key).equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton found = button((Container) component, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The font-size combo is told apart by its first item being an Integer; the first such combo
	 * found is used.
	 */
	private static JComboBox<?> fontSizeCombo(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComboBox && ((JComboBox<?>) component).getItemAt(0) instanceof Integer) {
				return (JComboBox<?>) component;
			}
			if (component instanceof Container) {
				JComboBox<?> found = fontSizeCombo((Container) component);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void chosenPreferencesAreAppliedAndWrittenToTheSettingsFile(@TempDir File folder) throws Exception {
		// Must come before the lookups, because the buttons are found by their translated text.
		I18nSupport.setBundleName("branolio_i18n");
		AppSettings settings = AppSettings.getInstance();
		// Registers every application setting and a converter for HotkeyBindings before the file
		// is set and anything is written.
		settings.registerAll(com.branolio.config.AppSettings.allSettings);
		settings.setConverter(HotkeyBindings.class, new SystemIdConverter());
		File file = new File(folder, "branolio.properties");
		// Points the store at a temporary file, which the assertions below read directly.
		settings.setFile(file);
		// The font size before the dialog runs; the check expects it plus the chosen increment of
		// 2.
		int fontSize = UIManager.getFont("Label.font").getSize();

		// Swing components are built and clicked on the event thread, and invokeAndWait blocks
		// until that work has finished.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			// The frame is registered under the dialog key before the dialog is created with it as
			// owner.
			WindowManager.getInstance().register(DialogKeys.dialogKey, frame);
			PreferencesDialog dialog = new PreferencesDialog(frame);
			button(dialog, "preferences.appearance.theme.dark").doClick();
			fontSizeCombo(dialog).setSelectedItem(2);
			button(dialog, "preferences.locale.timeformat.24hour").doClick();
			// setSelected only sets these check boxes' state, without clicking them.
			button(dialog, "preferences.timing.reminders.start.enabled").setSelected(true);
			button(dialog, "preferences.system.exit").setSelected(true);
			button(dialog, "preferences.email.enabled").setSelected(true);
			// The default button applies the choices and closes the dialog, so the settings are
			// written when this call returns.
			dialog.getRootPane().getDefaultButton().doClick();
			frame.dispose();
		});

		// Dark mode is applied at once, not on the next start.
		assertTrue(UIManager.getLookAndFeel() instanceof FlatLaf && ((FlatLaf) UIManager.getLookAndFeel()).isDark());
		assertEquals(fontSize + 2, UIManager.getFont("Label.font").getSize());
		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			stored.load(in);
		}
		assertEquals("dark", stored.getProperty("theme"));
		// Each choice is stored under its own key: the theme name, the increment as text, the
		// HH:mm pattern, and true for each of the three check boxes.
		assertEquals("2", stored.getProperty("font.increment"));
		assertEquals("HH:mm", stored.getProperty("timeformat"));
		assertEquals("true", stored.getProperty("timer.start.reminder.enabled"));
		assertEquals("true", stored.getProperty("confirm.exit"));
		assertEquals("true", stored.getProperty("email.enabled"));
	}
}
