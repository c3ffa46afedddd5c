package com.branolio.license;

import com.branolio.common.I18nSupport;
import com.branolio.common.log.Log4jHelper;
import com.branolio.common.settings.AppSettings;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseValidator {
	static Logger LOG = LoggerFactory.getLogger(LicenseValidator.class.getName());

	public static boolean checkLicense(JFrame parentFrame, long divergence, Date applicationDate) {
		String serialNumber = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);
		if (serialNumber.length() == 0) {
			if (!isClockConsistent()) {
				return validateLicense(parentFrame, applicationDate);
			}
			return true;
		} else {
			return validateLicense(parentFrame, applicationDate);		
		}
	}

	/**
	 * Gets the trial install date.
	 * 
	 * @return Trial install date.
	 * @throws Exception
	 *             Failed to read trial install date.
	 * @see Settings
	 */
	private static Date readInstallDate() throws Exception {
		String trialStart = AppSettings.getInstance().getString(com.branolio.config.AppSettings.trialStart);
		return new Date(Long.parseLong(trialStart));
	}

	/**
	 * Gets the date of the first line of the oldest log file.
	 * 
	 * @return Date of the first logged line.
	 * @throws Exception
	 *             Failed to read the log date.
	 */
	private static Date readLastLogDate() throws Exception {
		List<File> logFiles = Log4jHelper.getLogFiles();
		if (logFiles.isEmpty()) {
			throw new Exception();
		}
		File baseLogFile = logFiles.get(0);
		File lastLogFile = Collections.min(
				Arrays.asList(baseLogFile.getParentFile().listFiles((FilenameFilter) new WildcardFileFilter(baseLogFile.getName() + "*"))), new LastModifiedFileComparator());
		RandomAccessFile file = new RandomAccessFile(lastLogFile, "r");
		String lastLine = file.readLine();
		file.close();
		lastLine = lastLine.substring(0, lastLine.indexOf(" "));
		return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parseDateTime(lastLine).toDate();
	}

	/**
	 * Gets the date of the oldest auto backup (null if not any).
	 * 
	 * @return Oldest auto backup date.
	 */
	private static Date readAutoBackupDate() {
		File[] backupFiles = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir).listFiles((FileFilter) new WildcardFileFilter("auto 2*.fro"));
		if (backupFiles != null && backupFiles.length != 0) {
			List<File> files = Arrays.asList(backupFiles);
			Collections.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
			String date = files.get(0).getName();
			return DateTimeFormat.forPattern("'auto 'yyyy-MM-dd HH-mm-ss'.fro'").parseDateTime(date).toDate();
		}
		return null;
	}

	/**
	 * Gets the business date.
	 * 
	 * @return Business date.
	 * @throws Exception
	 *             Failed to read business date.
	 */
	private static Date readBusinessDate(File repositoryFile) throws Exception {
		if (!repositoryFile.exists()) {
			return null;
		}
		List<Date> dates = new ArrayList<Date>();
		RandomAccessFile file = new RandomAccessFile(repositoryFile, "r");
		String lastLine = null;
		while ((lastLine = file.readLine()) != null) {
			if (lastLine.startsWith("INSERT INTO BUSINESS VALUES")) {
				int index = lastLine.indexOf(",'");
				while (index != -1) {
					int nextIndex = lastLine.indexOf("'", index + 2);
					String date = lastLine.substring(index + 2, nextIndex);
					try {
						dates.add(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS").parseDateTime(date).toDate());
					} catch (Exception e) {
					}
					index = lastLine.indexOf(",'", nextIndex + 1);
				}
			}
		}
		file.close();
		if (dates.isEmpty()) {
			return null;
		}
		return dates.get(0);
	}

	/**
	 * Is the clock consistent.
	 * 
	 * @return true if the clock is consistent (ok).
	 */
	private static boolean isClockConsistent() {
		try {
			Date currentDate = new Date();
			Date installDate = readInstallDate();
			Date lastLogDate = readLastLogDate();
			Date lastAutoBackupDate = readAutoBackupDate();
			Date businessDate = readBusinessDate(new File(AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir), "/data/branolio.script"));
			// Simple comparison first only with install date -> at most 15
			// days of divergence
			int installDivergence = Days.daysBetween(new DateTime(installDate), new DateTime(currentDate)).getDays();
			if (Math.abs(installDivergence) > 15) {
				System.err.println("0");
				return false;
			}
			// Install date is after the current date (inconsistent).
			if (installDate.after(currentDate)) {
				System.err.println("1");
				return false;
			}
			// A log date is required
			if (lastLogDate == null) {
				System.err.println("2");
				return false;
			}
			// Install date after log date (records and install log should
			// be created at the same time).
			if (installDate.after(lastLogDate)) {
				System.err.println("3");
				return false;
			}
			// Not more than one second of divergence between install and
			// log date
			if (Math.abs(Seconds.secondsBetween(new DateTime(installDate), new DateTime(lastLogDate)).getSeconds()) > 1) {
				System.err.println("4");
				return false;
			}
			// Oldest auto backup should not be older than the log date
			if (lastAutoBackupDate != null && lastAutoBackupDate.before(lastLogDate)) {
				System.err.println("5 " + lastAutoBackupDate + " " + lastLogDate);
				return false;
			}
			// Business date with low divergence from install date
			if (businessDate != null) {
				int businessDivergence = Days.daysBetween(new DateTime(installDate), new DateTime(businessDate)).getDays();
				if (Math.abs(businessDivergence) <= 1) {
					return true;
				}
				System.err.println("6");
				return false;
			}
			return true;
		} catch (Exception e) {
			LOG.warn("Failed to validate trial", e);
			return false;
		}
	}

	/**
	 * Check license file and validate running instance.
	 * 
	 * @param parentFrame
	 *            Parent frame of the message dialog.
	 * @param applicationDate
	 *            Application date.
	 * @return true if the application may continue.
	 */
	private static boolean validateLicense(JFrame parentFrame, Date applicationDate) {
		String owner = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialEmail);
		String licenseKey = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);

		if (isOwnerMatch(owner, licenseKey)) {
			return LicenseDialog.showMessage(parentFrame, I18nSupport.getString("license.registration.licenseexpired"), I18nSupport.getString("license.registration.licenseexpired.description"));
		}

		try {
			License license = LicenseParser.readLicense(licenseKey);
			if (license == null) {
				return LicenseDialog.showMessage(parentFrame, I18nSupport.getString("license.registration.licensenotfound"), I18nSupport.getString("license.registration.licensenotfound.description"));
			}
			if (license.isTrial()) {
				if (license.isValidFor(owner, new Date())) {
					if (!license.isActiveAt(applicationDate)) {
						return LicenseDialog.showMessage(parentFrame, I18nSupport.getString("license.registration.subscriptionexpired"), I18nSupport
								.getStringWithFormat("license.registration.subscriptionexpired.description", new Object[] { license.getValidityInterval().getEnd().toDate() }));
					}
					return true;
				} else {
					return LicenseDialog.showMessage(parentFrame, I18nSupport.getString("license.registration.licensenotfound"), I18nSupport.getString("license.registration.licensenotfound.description"));
				}
			} else {
				if (!license.isValidFor(owner, new Date())) {
					return LicenseDialog.showMessage(parentFrame, I18nSupport.getString("license.registration.trialexpired"), I18nSupport.getString("license.registration.trialexpired.description"));
				}
				return true;
			}
		} catch (Exception e) {
			return LicenseDialog.showMessage(parentFrame, I18nSupport.getString("license.registration.licensenotfound"), I18nSupport.getString("license.registration.licensenotfound.description"));
		}
	}

	private static boolean isOwnerMatch(String email, String newSerialNumber) {
		if (newSerialNumber == null || email == null)
		    return false;
		
		if (newSerialNumber.equals("") || email.equals(""))
		    return false;
		
		
		try {
		// older serial numbers are the owner e-mail encrypted with DES
		    Cipher cipherDecrypt = Cipher.getInstance("DES");
		    byte[] pw = { 0, 0, 0, 0, 0, 0, 0, 0 }; // DES key placeholder
			Key key = new SecretKeySpec(pw, "DES");
			cipherDecrypt.init(Cipher.DECRYPT_MODE, key);
		    byte[] bytes = Base64.decodeBase64(newSerialNumber);
		    bytes = cipherDecrypt.doFinal(bytes);	
		    String originalOwnerEmail = new String(bytes, "UTF8");
		    return  originalOwnerEmail.toLowerCase().equals(email.toLowerCase());
		} catch (Exception e) {
		    return false;
		}
	}
	
}
