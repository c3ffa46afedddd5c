/*
 * Finds the files written by file appenders on the root Log4j logger and zips each one, with the
 * rolled files beside it, into a directory. exportLog asks the user for that directory in a Swing
 * dialog and shows any failure in an error dialog. Before zipping, exportToZip writes JVM memory
 * figures and every system property, sorted by key, to the log through AllLogger.
 */
package com.branolio.common.log;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;

/**
 * Helper class for Log4j.
 */
@SuppressWarnings("rawtypes")
public class Log4jHelper {
	/**
	 * Gets the list of log files.
	 * 
	 * @return the list of log files
	 */
	public static List<File> getLogFiles() {
		List<File> list = new ArrayList<File>();
		// Only appenders attached directly to the root logger are examined, and any FileAppender
		// subclass counts as a file appender.
		for (Enumeration appenders = LogManager.getRootLogger()
				.getAllAppenders(); appenders.hasMoreElements();) {
			Object appender = appenders.nextElement();
			if (appender instanceof FileAppender) {
				FileAppender fileAppender = (FileAppender) appender;
				list.add(new File(fileAppender.getFile()));
			}
		}
		return list;
	}

	/**
	 * Stop Log4J.
	 */
	public static void stop() {
		LogManager.shutdown();
	}

	/**
	 * Exports the log files to a ZIP file.
	 * 
	 * @param directory
	 *            the target directory
	 * @throws Exception
	 *             if there was an error exporting the log files
	 */
	public static void exportToZip(File directory) throws Exception {
		// First of all, log all the system properties
		logSystemProperties();

		List<File> logFiles = getLogFiles();
		for (File logFile : logFiles) {
			zipLogFiles(logFile, directory);
		}
	}

	private static void zipLogFiles(File file, File directory) throws Exception {
		// The prefix match gathers rolled copies too: for app.log it matches app.log, app.log.1
		// and app.log.2 in the same folder.
		FilenameFilter filter = new PrefixFileFilter(file.getName());
		File[] files = file.getAbsoluteFile().getParentFile().listFiles(filter);

		byte[] buf = new byte[1024];
		// If the target directory is the log folder, this archive also matches the prefix filter,
		// so the loop skips it.
		File zipFile = new File(directory, file.getName() + ".zip");
		ZipOutputStream out = new ZipOutputStream(
				new FileOutputStream(zipFile));

		try {
			for (int i = 0; i < files.length; i++) {
				// The archive itself is never added to its own contents.
				if (files[i].getCanonicalFile().equals(zipFile.getCanonicalFile())) {
					continue;
				}
				FileInputStream in = new FileInputStream(files[i]);
				try {
					// Add ZIP entry to output stream.
					out.putNextEntry(new ZipEntry(files[i].getName()));

					// Transfer bytes from the file to the ZIP file
					int len;
					// read returns -1 at end of file, which ends the copy loop.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}

					// Complete the entry
					out.closeEntry();
				} finally {
					// Each input is closed even if writing its entry fails, and the ZIP stream is
					// closed by the outer finally.
					in.close();
				}
			}
		} finally {
			// Complete the ZIP file
			out.close();
		}
	}

	public static void exportLog(Component parent) {
		File userHomeDirectory = new File(System.getProperty("user.home"));
		// The home directory is the fallback when no Desktop folder exists under it.
		File defaultSaveDirectory = userHomeDirectory;
		File desktopDir = new File(userHomeDirectory, "Desktop");

		if ((desktopDir.exists()) && (desktopDir.isDirectory())) {
			defaultSaveDirectory = desktopDir;
		}
		File saveDir = FileChooser.getInputDirectory(parent,
				I18nSupport.getString("dialog.folder.title"),
				I18nSupport.getString("common.action.select"),
				defaultSaveDirectory);
		// Selection?
		if (saveDir != null) {
			try {
				Log4jHelper.exportToZip(saveDir);
			} catch (Exception e) {
				// Export errors are shown to the user with the exception message and are not
				// passed on to the caller.
				JOptionPane.showMessageDialog(
						parent,
						I18nSupport.getStringWithFormat(
								"common.message.error",
								new Object[] { e.getMessage() }), I18nSupport
								.getString("application.action.exportlog"),
						JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	private static long getMaxMemoryMb() {
		return Runtime.getRuntime().maxMemory() / (1024 * 1024);
	}

	private static long getFreeMemoryMb() {
		Runtime runtime = Runtime.getRuntime();
		// Adds heap that is not yet allocated to the unused part of the allocated heap. For
		// example, max 1024 MB, total 256 MB and free 56 MB give 824 MB.
		return (runtime.maxMemory() - runtime.totalMemory() + runtime
				.freeMemory()) / (1024 * 1024);
	}

	private static long getUsedMemoryMb() {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
	}

	private static void logSystemProperties() {
		// Values are stored as system properties, so the sorted dump below prints them with the
		// other properties.
		System.setProperty("app.memory.total", new Long(getMaxMemoryMb())
				.toString());
		System.setProperty("app.memory.free", new Long(getFreeMemoryMb())
				.toString());
		System.setProperty("app.memory.used", new Long(getUsedMemoryMb())
				.toString());

		List properties = new ArrayList(System.getProperties().keySet());
		Collections.sort(properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			String key = (String) i.next();
			AllLogger.info(MessageFormat.format("{0}: {1}", new Object[] { key,
					System.getProperty(key.toString()) }));
		}
	}
}
