/*
 * Decides whether the application may run, either under a trial or under a license key stored in
 * AppSettings. isLicenseValid is the entry point. With no stored serial number it first runs
 * isTrialValid, which cross-checks the recorded trial start against the clock, the first line of a
 * log file, backup file names and timestamps in the repository data script. Otherwise, or when the
 * trial check fails, checkLicenseStatus parses the key through LicenseParser and shows a
 * LicenseDialog message for each rejection. Other helpers describe a license, map its plan to a
 * RunMode and report seat counts, and encrypt/decrypt use a fixed DESede key with Base64 text.
 */
package com.branolio.license;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.log.Log4jHelper;
import com.branolio.ui.RunMode;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManager {

	static Logger logger = LoggerFactory.getLogger(LicenseManager.class.getName());

	/**
	 * Builds the same 24-byte DESede key on every call, so text produced by encrypt can be read
	 * back by decrypt.
	 */
	private static SecretKey createCipherKey() throws Exception {
		byte[] keyAsBytes = new byte[24];
		Arrays.fill(keyAsBytes, (byte) 0);
		keyAsBytes[8] = 8;
		// Create the key
		return new SecretKeySpec(keyAsBytes, "DESede");
	}

	public static String encrypt(final String text) throws Exception {
		// The bare "DESede" transformation uses the provider's default mode and padding, and
		// decrypt must request the same transformation.
		final Cipher cipher = Cipher.getInstance("DESede");
		final SecretKey key = createCipherKey();
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// getBytes and the String constructor in decrypt both use the platform default charset, so
		// a round trip only holds under the same charset.
		final byte[] encrypted = cipher.doFinal(text.getBytes());
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public static String decrypt(final String text) throws Exception {
		final Cipher cipher = Cipher.getInstance("DESede");
		final SecretKey key = createCipherKey();
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The MIME decoder accepts line breaks in the input, so wrapped Base64 still decodes; the
		// plain encoder output of encrypt is also accepted.
		final byte[] decrypted = cipher.doFinal(Base64.getMimeDecoder().decode(text));
		return new String(decrypted);
	}

	public static boolean isLicenseValid(JFrame parent, long expOffset, Instant currentTime) {
		// An empty serial number means no license was ever entered, so the trial is tried first; a
		// stored serial skips the trial and goes straight to the license check.
		if (AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber).length() == 0) {
			// No license in user settings
			if (isTrialValid()) {
				// Trial still valid
				return true;
			} else {
				// No valid trial
				return checkLicenseStatus(parent, currentTime);
			}
		} else {
			// check license
			return checkLicenseStatus(parent, currentTime);
		}
	}

	private static Instant getFirstRunTime() throws Exception {
		// Fails with NumberFormatException if the trial start setting is not a decimal
		// epoch-millisecond string, which isTrialValid turns into a rejected trial.
		return Instant.ofEpochMilli(Long.parseLong(AppSettings.getInstance().getString(com.branolio.config.AppSettings.trialStart)));
	}

	private static Instant getLastLogTime() throws Exception {
		List<File> logs = Log4jHelper.getLogFiles();
		if (logs.isEmpty()) {
			// Throwing here instead of returning null makes isTrialValid's catch block reject the
			// trial.
			throw new Exception();
		}

		File logFile = logs.get(0);
		// Matches rolled-over copies that share the first log file's name as a prefix.
		File[] candidates = logFile.getParentFile().listFiles((FilenameFilter) new WildcardFileFilter(logFile.getName() + "*"));
		// LastModifiedFileComparator orders by ascending modification time, so min picks the
		// candidate modified earliest.
		File lastVersion = Collections.min(Arrays.asList(candidates), new LastModifiedFileComparator());

		RandomAccessFile f = new RandomAccessFile(lastVersion, "r");
		String line = f.readLine();
		f.close();

		// Only the text before the first space is parsed, so each log line must begin with a
		// timestamp such as yyyy-MM-dd'T'HH:mm:ss.SSS followed by a numeric zone offset.
		return ZonedDateTime.parse(line.substring(0, line.indexOf(" ")), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toInstant();
	}

	private static Instant getLatestBackupTime() {
		// Only files whose names start with "auto 2" and end in ".fro" count as automatic backups.
		File[] files = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir).listFiles((FileFilter) new WildcardFileFilter("auto 2*.fro"));
		if (files == null || files.length == 0) {
			return null;
		} else {
			List<File> l = Arrays.asList(files);
			// After the ascending sort, l.get(0) is the least recently modified backup, and its
			// timestamp is taken from the file name rather than from the file's modification time.
			Collections.sort(l, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
			return LocalDateTime.parse(l.get(0).getName(), DateTimeFormatter.ofPattern("'auto 'yyyy-MM-dd HH-mm-ss'.fro'")).atZone(ZoneId.systemDefault()).toInstant();
		}
	}

	private static Instant readBusinessTimestamp(File file) throws Exception {
		if (!file.exists()) {
			return null;
		}

		List<Instant> timestamps = new ArrayList<>();
		RandomAccessFile f = new RandomAccessFile(file, "r");
		String line = null;
		while ((line = f.readLine()) != null) {
			// Only rows of the BUSINESS table are inspected; every other line of the script is
			// skipped.
			if (line.startsWith("INSERT INTO BUSINESS VALUES")) {
				int index = line.indexOf(",'");
				while (index != -1) {
					int index2 = line.indexOf("'", index + 2);
					// Takes the text between a ",'" opener and the next quote, so each quoted
					// field of the row is tried in turn.
					String candidate = line.substring(index + 2, index2);
					try {
						// Quoted fields that are not timestamps with nine fractional digits fail
						// to parse and are skipped by the empty catch.
						Instant i = LocalDateTime.parse(candidate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS")).atZone(ZoneId.systemDefault())
								.toInstant();
						timestamps.add(i);
					} catch (Exception e) {
					}
					index = line.indexOf(",'", index2 + 1);
				}
			}
		}
		f.close();

		if (timestamps.isEmpty()) {
			return null;
		} else {
			// Returns the first timestamp found in file order, not the earliest or latest one.
			return timestamps.get(0);
		}
	}

	// Cross-checks the recorded trial start against the clock, the log, the backups and the database
	private static boolean isTrialValid() {
		try {
			Instant now = Instant.now();
			Instant firstRun = getFirstRunTime();
			Instant lastLog = getLastLogTime();
			Instant latestBackup = getLatestBackupTime();
			Instant b = readBusinessTimestamp(new File(AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir), "/data/branolio.script"));

			// DAYS.between truncates to whole days, so 15 days and 23 hours gives 15 and passes,
			// while a 16th full day fails; abs also rejects a start more than 15 days ahead.
			if (Math.abs(ChronoUnit.DAYS.between(firstRun, now)) > 15) {
				// Each failed check logs only its own numeric code so the reason can be told apart
				// in the log.
				logger.warn("0");
				return false;
			}

			if (firstRun.isAfter(now)) {
				logger.warn("1");
				return false;
			}

			if (lastLog == null) {
				logger.warn("2");
				return false;
			}

			if (firstRun.isAfter(lastLog)) {
				logger.warn("3");
				return false;
			}

			// The trial start must lie within 300 seconds of the chosen log file's first
			// timestamp; for example, a start 6 minutes earlier fails.
			if (Math.abs(ChronoUnit.SECONDS.between(firstRun, lastLog)) > 5 * 60) {
				logger.warn("4");
				return false;
			}

			// A backup whose name-derived time is before the log timestamp rejects the trial;
			// having no backups at all is accepted.
			if (latestBackup != null && latestBackup.isBefore(lastLog)) {
				logger.warn("5 " + latestBackup + " " + lastLog);
				return false;
			}

			if (b != null) {
				// A BUSINESS timestamp more than one whole day from the trial start rejects the
				// trial; a missing script or row is accepted.
				if (Math.abs(ChronoUnit.DAYS.between(firstRun, b)) > 1) {
					logger.warn("6");
					return false;
				}
			}

			return true;
		} catch (Exception e) {
			logger.warn("Failed to validate trial", e);
		}

		return false;
	}

	/**
	 * currentDate comes from the caller and decides hard expiry, while Instant.now() decides
	 * whether the license matches the email and whether the one-time maintenance warning is due.
	 */
	private static boolean checkLicenseStatus(JFrame parent, Instant currentDate) {
		String serialEmail = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialEmail);
		String licenseKey = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);

		// old license checking
		if (matchesLicenseKey(serialEmail, licenseKey)) {
			// This is an expired license
			LicenseDialog.showMessage(parent, I18nSupport.getString("license.registration.licenseexpired"), I18nSupport.getString("license.registration.licenseexpired.description"));
			return false;
		} else {
			try {
				License license = LicenseParser.readLicense(licenseKey);
				if (license == null) {
					LicenseDialog.showMessage(parent, I18nSupport.getString("license.registration.licensenotfound"), I18nSupport.getString("license.registration.licensenotfound.description"));
					return false;
				} else {
					// The isStartOpen branch handles subscription-style licenses; the else branch
					// treats the key as a trial license.
					if (license.isStartOpen()) {
						if (license.isValidFor(serialEmail, Instant.now())) {
							if (!license.isNotExpiredAt(currentDate)) {
								LicenseDialog.showMessage(parent, I18nSupport.getString("license.registration.subscriptionexpired"),
										I18nSupport.getStringWithFormat("license.registration.subscriptionexpired.description", new Object[] { Date.from(license.getEndInterval().getEnd()) }));
								return false;
							} else {
								// Runs when currentDate is still inside the license but the real
								// clock is past its end; the flag is saved so the warning appears
								// once until doInputAction in RegistrationDialog2 resets it.
								if (!AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serialExpiredMaintenanceNotified) && !license.isNotExpiredAt(Instant.now())) {
									// license is expired but still have maintenance
									AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialExpiredMaintenanceNotified, true);
									LicenseDialog.showMessage(parent, I18nSupport.getString("license.registration.subscriptionexpired"), I18nSupport
											.getStringWithFormat("license.registration.subscriptionexpired.warning", new Object[] { Date.from(license.getEndInterval().getEnd()) }));
									return true;
								}
							}
							return true;
						} else {
							LicenseDialog.showMessage(parent, I18nSupport.getString("license.registration.licensenotfound"),
									I18nSupport.getString("license.registration.licensenotfound.description"));
							return false;
						}
					} else {
						// trial license
						if (license.isValidFor(serialEmail, Instant.now())) {
							return true;
						} else {
							LicenseDialog.showMessage(parent, I18nSupport.getString("license.registration.trialexpired"), I18nSupport.getString("license.registration.trialexpired.description"));
							return false;
						}
					}
				}
			} catch (Exception ex) {
				LicenseDialog.showMessage(parent, I18nSupport.getString("license.registration.licensenotfound"), I18nSupport.getString("license.registration.licensenotfound.description"));
				return false;
			}
		}
	}

	public static String describeLicense(License license) {
		String licenseDescription = "";
		// Plans other than "1" and "2" add no type line, so the description then holds only the
		// expiry line.
		if (license.getPlan().equals("2")) {
			// Server license
			licenseDescription += I18nSupport.getStringWithFormat("license.details.type.server", new Object[] { license.getOwner(), license.getSeats() }) + "\n";
		} else if (license.getPlan().equals("1")) {
			// Standalone license
			licenseDescription += I18nSupport.getStringWithFormat("license.details.type.standalone", new Object[] { license.getOwner() }) + "\n";
		}
		// Each appended line ends with a newline, so the result is always one or two lines ending
		// in a newline.
		if (license.isStartOpen()) {
			// Permanent license
			licenseDescription += I18nSupport.getStringWithFormat("license.details.perpetual", new Object[] { Date.from(license.getEndInterval().getEnd()) }) + "\n";
		} else {
			// Trial expiration
			licenseDescription += I18nSupport.getStringWithFormat("license.details.trial", new Object[] { Date.from(license.getActiveInterval().getEnd()) }) + "\n";
		}
		return licenseDescription;
	}

	public static RunMode getLicenseMode(License license) {
		// A null license or any plan other than "2" maps to STANDALONE; only plan "2" gives
		// SERVER.
		if (license != null) {
			if (license.getPlan().equals("2")) {
				return RunMode.SERVER;
			} else {
				return RunMode.STANDALONE;
			}
		} else {
			return RunMode.STANDALONE;
		}
	}

	/**
	 * Falls back to one seat both when the parser returns null and when it throws.
	 */
	public static int getSeatCount(String licenseKey) {
		try {
			License license = LicenseParser.readLicense(licenseKey);
			if (license == null) {
				// License not found, default to a single seat
				return 1;
			} else {
				return license.getSeats();
			}
		} catch (Exception e) {
			// License not found, default to a single seat
			return 1;
		}
	}

	private static boolean matchesLicenseKey(String serialEmail, String serialNumber) {
		// Null or empty inputs are rejected before decryption, so an unset email or key never
		// counts as an old-style match.
		if (serialNumber == null || serialEmail == null || serialNumber.equals("") || serialEmail.equals("")) {
			return false;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES");
			// placeholder key
			byte[] keyB = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			SecretKey key = new SecretKeySpec(keyB, "DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Bad Base64, a wrong length or bad padding throws and is caught below, returning
			// false.
			byte[] original = cipher.doFinal(Base64.getMimeDecoder().decode(serialNumber));
			String realPasswordString = new String(original, "UTF8");
			// The comparison ignores case, so a key that decrypts to the email in different
			// capitals still matches.
			return realPasswordString.toLowerCase().equals(serialEmail.toLowerCase());
		} catch (Exception e) {
			return false;
		}
	}

}
