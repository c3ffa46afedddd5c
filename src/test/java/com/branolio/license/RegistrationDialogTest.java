/*
 * Drives the registration dialog on the Swing event thread with a key file and an e-mail address,
 * presses its default button and reads back the red message label. Three refused registrations are
 * checked in turn against their localized messages, then the stored serial number is checked to
 * still be empty after it was reset at the start.
 */
package com.branolio.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.UndoableTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help ▸ Registration: the key-entry dialog refuses a key file it can't read as a licence, a
 * missing file and an e-mail address without a domain, each with its message, and stores no key.
 */
class RegistrationDialogTest {

	/**
	 * Walks the component tree depth first, adding each component before its children, so fields
	 * and labels nested inside panels are found too.
	 */
	private static void collect(Container container, List<Component> found) {
		for (Component component : container.getComponents()) {
			found.add(component);
			if (component instanceof Container) {
				collect((Container) component, found);
			}
		}
	}

	/** Enters the file and the e-mail address as the dialog's fields take them, presses OK and returns the message shown. */
	private static String register(File file, String email) throws Exception {
		// A one-element array carries the message out of the lambda, which cannot assign a local
		// variable of the enclosing method.
		String[] message = new String[1];
		// invokeAndWait builds and drives the dialog on the event thread and returns only once the
		// lambda has finished, so the message is set before it is returned.
		SwingUtilities.invokeAndWait(() -> {
			RegistrationDialog dialog = new RegistrationDialog((Frame) null);
			List<Component> components = new ArrayList<Component>();
			collect(dialog.getContentPane(), components);
			for (Component component : components) {
				if (component instanceof UndoableTextField) {
					UndoableTextField field = (UndoableTextField) component;
					// The editable field takes the e-mail address and every other text field takes
					// the key file's absolute path.
					field.setText(field.isEditable() ? email : file.getAbsolutePath());
				}
			}
			dialog.getRootPane().getDefaultButton().doClick();
			for (Component component : components) {
				// Labels are searched in the list gathered before the click, so the message has to
				// appear on a label the dialog already held; if several are red the last one found
				// wins, and none leaves the result null.
				if (component instanceof JLabel && Color.RED.equals(component.getForeground())) {
					message[0] = ((JLabel) component).getText();
				}
			}
			dialog.dispose();
		});
		return message[0];
	}

	@Test
	void keysThatCannotBeVerifiedAreRefusedWithTheirMessage(@TempDir File folder) throws Exception {
		// The bundle is set before any message is looked up, so the expected texts and the
		// dialog's texts come from the same resource.
		I18nSupport.setBundleName("branolio_i18n");
		AppSettings settings = AppSettings.getInstance();
		settings.registerAll(com.branolio.config.AppSettings.allSettings);
		settings.resetValue(com.branolio.config.AppSettings.serialNumber);
		File key = new File(folder, "license.dat");
		Files.writeString(key.toPath(), "QUJDREVGR0hJSktMTU5PUA==");

		assertEquals(I18nSupport.getString("license.message.invalidfile"), register(key, "owner@example.com"));
		assertEquals(I18nSupport.getString("license.message.missingfile"), register(new File(folder, "none.dat"), "owner@example.com"));
		assertEquals(I18nSupport.getString("license.message.invalidemail"), register(key, "owner@example"));
		// None of the three refused attempts may leave a serial number stored.
		assertTrue(settings.getString(com.branolio.config.AppSettings.serialNumber).isEmpty());
	}
}
