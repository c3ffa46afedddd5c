/*
 * Gathers the log files written by the root log4j logger's file appenders and packs each one into
 * its own zip in a folder the user picks. exportLog asks for the folder, starting at the Desktop
 * when there is one and otherwise the home folder. exportToZip first writes every system property
 * and three heap figures to the log, then zips each log together with the files beside it whose
 * names start with that log's name. Any export failure is shown to the user as an error dialog.
 */
package com.branolio.common.log;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;

public class Log4jHelper {

    /**
     * Only appenders attached directly to the root logger are inspected, and appenders that are
     * not FileAppenders are skipped, so the list can be empty.
     */
    public static List<File> getLogFiles() {
        List<File> files = new ArrayList<File>();

        Enumeration appenders = org.apache.log4j.LogManager.getRootLogger().getAllAppenders();
        while (appenders.hasMoreElements()) {
            Object appender = appenders.nextElement();
            if (appender instanceof FileAppender) {
                FileAppender fileAppender = (FileAppender) appender;
                files.add(new File(fileAppender.getFile()));
            }
        }

        return files;
    }

    public static void stop() {
        LogManager.shutdown();
    }

    public static void exportToZip(File zipFolder) throws Exception {
        // Runs before the zipping, so the property dump goes into the log files that are then
        // archived.
        logSystemInfo();
        for (File log : getLogFiles()) {
            zipLogFile(log, zipFolder);
        }
    }

    private static void zipLogFile(File log, File zipFolder) throws Exception {
        File logFolder = log.getAbsoluteFile().getParentFile();
        // The prefix filter matches any name starting with the log's name, so for "app.log" it
        // also picks up "app.log.1" and an "app.log.zip" in the same folder.
        File[] fileList = logFolder.listFiles((FileFilter) new PrefixFileFilter(log.getName()));

        byte[] buffer = new byte[1024];
        // The zip is named after the log, for example "app.log.zip", and an existing file of that
        // name is overwritten.
        File zipFile = new File(zipFolder, log.getName() + ".zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (int i = 0; i < fileList.length; i++) {
                // The zip itself is never added to its own contents.
                if (fileList[i].getCanonicalFile().equals(zipFile.getCanonicalFile())) {
                    continue;
                }
                try (FileInputStream in = new FileInputStream(fileList[i])) {
                    // Entries use only the file name, so the archive holds no folder structure.
                    zos.putNextEntry(new ZipEntry(fileList[i].getName()));
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                }
            }
        } catch (Exception e) {
            // The stream has already been closed by try-with-resources here, so the partial zip
            // can be deleted before the error is passed on.
            zipFile.delete();
            throw e;
        }
    }

    public static void exportLog(Component parent) {
        File startPath = new File(System.getProperty("user.home"));
        File desktop = new File(startPath, "Desktop");
        if (desktop.exists() && desktop.isDirectory()) {
            startPath = desktop;
        }
        // A null result skips the export entirely.
        File targetFolder = FileChooser.getInputDirectory(parent, I18nSupport.getString("dialog.folder.title"),
                I18nSupport.getString("common.action.select"), startPath);

        if (targetFolder != null) {
            try {
                exportToZip(targetFolder);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parent,
                    I18nSupport.getStringWithFormat("common.message.error", new Object[] { e.getMessage() }), I18nSupport
                        .getString("application.action.exportlog"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private static long maxMemoryMb() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    private static long freeMemoryMb() {
        Runtime r = Runtime.getRuntime();
        // Unallocated heap headroom plus the free part of the allocated heap: with max 1024 MB,
        // total 256 MB and free 56 MB this gives 824 MB.
        return (r.maxMemory() - r.totalMemory() + r.freeMemory()) / (1024 * 1024);
    }

    private static long usedMemoryMb() {
        Runtime r = Runtime.getRuntime();
        return (r.totalMemory() - r.freeMemory()) / (1024 * 1024);
    }

    private static void logSystemInfo() {
        // The figures are stored as system properties so they print, in sorted order, with all the
        // other properties below, and they stay set in the JVM afterwards.
        System.setProperty("app.memory.total", Long.valueOf(maxMemoryMb()).toString());
        System.setProperty("app.memory.free", Long.valueOf(freeMemoryMb()).toString());
        System.setProperty("app.memory.used", Long.valueOf(usedMemoryMb()).toString());
        List keys = new ArrayList(System.getProperties().keySet());
        // Sorting the keys gives a stable, alphabetical dump.
        Collections.sort(keys);
        for (String key : (List<String>) keys) {
            AllLogger.info(MessageFormat.format("{0}: {1}", key, System.getProperty(key.toString())));
        }
    }
}
