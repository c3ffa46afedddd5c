package com.branolio.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence gate of the main window: a key it can't verify and a trial out of its time are
 * refused with their message; a trial within its time passes.
 */
class LicenseManagerTest {

	@TempDir
	File folder;

	private FileAppender appender;

	@BeforeEach
	void setUp() {
		AppSettings settings = AppSettings.getInstance();
		settings.registerAll(com.branolio.config.AppSettings.allSettings);
		settings.setValue(com.branolio.config.AppSettings.backupDir, new File(folder, "backup").getAbsolutePath());
		settings.setValue(com.branolio.config.AppSettings.repositoryDir, new File(folder, "repository").getAbsolutePath());
		settings.resetValue(com.branolio.config.AppSettings.serialNumber);
		settings.resetValue(com.branolio.config.AppSettings.serialEmail);
	}

	@AfterEach
	void tearDown() {
		if (appender != null) {
			LogManager.getRootLogger().removeAppender(appender);
			appender.close();
		}
	}

	/** A log whose first line carries the time stamp the trial check reads. */
	private void startLog(Instant start) throws Exception {
		File log = new File(folder, "branolio.log");
		Files.writeString(log.toPath(), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(Date.from(start)) + " INFO Starting up\n");
		appender = new FileAppender(new PatternLayout("%m%n"), log.getAbsolutePath(), true);
		// The check reads the first log file of the root logger: this test's log is the only one.
		LogManager.getRootLogger().removeAllAppenders();
		LogManager.getRootLogger().addAppender(appender);
	}

	/** Runs the check as the main window does and closes the message it shows; returns that message's title. */
	private String check(AtomicBoolean valid) throws Exception {
		Thread thread = new Thread(() -> valid.set(LicenseManager.isLicenseValid(null, System.currentTimeMillis(), Instant.parse("2024-04-01T00:00:00Z"))));
		thread.start();
		String title = null;
		while (thread.isAlive() && title == null) {
			for (Window window : Window.getWindows()) {
				if (window instanceof LicenseDialog && window.isVisible()) {
					title = ((LicenseDialog) window).getTitle();
					window.dispose();
				}
			}
			thread.join(100);
		}
		thread.join(10000);
		return title;
	}

	@Test
	void keyThatCannotBeVerifiedIsRefusedWithItsMessage() throws Exception {
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialEmail, "owner@example.com");
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialNumber, "QUJDREVGR0hJSktMTU5PUA==");
		AtomicBoolean valid = new AtomicBoolean(true);
		assertEquals(I18nSupport.getString("license.registration.licensenotfound"), check(valid));
		assertFalse(valid.get());
	}

	@Test
	void trialPassesWithinItsFifteenDaysAndIsRefusedAfter() throws Exception {
		Instant start = Instant.now().minus(2, ChronoUnit.DAYS);
		startLog(start);
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.trialStart, String.valueOf(start.toEpochMilli()));
		AtomicBoolean valid = new AtomicBoolean(false);
		assertNull(check(valid));
		assertTrue(valid.get());

		tearDown();
		appender = null;
		Instant expired = Instant.now().minus(16, ChronoUnit.DAYS);
		startLog(expired);
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.trialStart, String.valueOf(expired.toEpochMilli()));
		assertEquals(I18nSupport.getString("license.registration.licensenotfound"), check(valid));
		assertFalse(valid.get());
	}
}
