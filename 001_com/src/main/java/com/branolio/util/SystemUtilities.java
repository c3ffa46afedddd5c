/*
 * Works out where per-user settings, data and logs go, and where shared resources, templates, help
 * pages and files next to the JNA jar live, choosing paths by operating system. The three user
 * directories are cached in static fields: a getter computes the platform default on first use
 * unless a setter stored a path earlier, and setters may replace the value at any time. Template
 * lookups merge a caller-chosen folder with the matching default under share/templates and sort by
 * name. Mac resource paths and library paths are derived from the jar holding JNA's Library class,
 * with paths relative to the working directory as fallback.
 */
package com.branolio.util;

import com.branolio.common.system.DesktopHelper;
import com.sun.jna.Library;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.lang.SystemUtils;

/**
 * Provides operating system specific file locations and helpers for Windows, Mac OS X and Linux. All other operating systems use
 * the default locations.
 */
public final class SystemUtilities {
  /**
   * Cached user directories; null means the matching getter computes the platform default on its
   * next call.
   */
  private static File userSettingsDirectory;
  private static File userDataDirectory;
  private static File userLogsDirectory;

  /**
   * Relative names: the shared folder is resolved below a platform install location when one is
   * found, otherwise against the working directory, and each template name is placed under
   * share/templates.
   */
  private static final String SHARED_FOLDER_NAME = "share";
  private static final String INVOICES_FOLDER_NAME = "invoices";
  private static final String PAYMENTS_FOLDER_NAME = "payments";
  private static final String TIME_REPORTS_FOLDER_NAME = "time_reports";
  private static final String TASKS_REPORTS_FOLDER_NAME = "tasks_reports";
  private static final String PROJECTS_REPORTS_FOLDER_NAME = "projects_reports";
  private static final String EXPENSES_REPORTS_FOLDER_NAME = "expenses_reports";
  private static final String TRIPS_REPORTS_FOLDER_NAME = "trips_reports";
  private static final String SALES_REPORTS_FOLDER_NAME = "sales_reports";

  private SystemUtilities() {
  }

  /**
   * @return The users home directory.
   */
  public static File getUserHomeDirectory() {
    // Read on every call, so a changed user.home property is seen by fallback paths computed
    // afterwards.
    return new File(System.getProperty("user.home"));
  }
  
  /**
   * @param directory The users logs directory.
   */
  public static void setUserLogsDirectory(File directory) {
    // Stores the path as given; null clears the cache so the next getUserLogsDirectory call
    // computes the default again, and the same holds for the settings and data setters below.
    SystemUtilities.userLogsDirectory = directory;
  }

  /**
   * @return The users logs directory.
   */
  public static File getUserLogsDirectory() {
    // The default is computed on the first call and reused; building it with new File only forms
    // the path and does not create the folder.
    if (userLogsDirectory == null) userLogsDirectory = createUserLogsDirectory();
    return userLogsDirectory;
  }

  /**
   * @param directory The users settings directory.
   */
  public static void setUserSettingsDirectory(File directory) {
    SystemUtilities.userSettingsDirectory = directory;
  }

  /**
   * @return The users settings directory.
   */
  public static File getUserSettingsDirectory() {
    if (userSettingsDirectory == null) userSettingsDirectory = createUserSettingsDirectory();
    return userSettingsDirectory;
  }

  /**
   * @param directory The users data directory.
   */
  public static void setUserDataDirectory(File directory) {
    SystemUtilities.userDataDirectory = directory;
  }

  /**
   * @return The users data directory.
   */
  public static File getUserDataDirectory() {
    if (userDataDirectory == null) userDataDirectory = createUserDataDirectory();
    return userDataDirectory;
  }

  /**
   * Windows uses a Branolio folder under the AppData directory and Mac OS X one under its logs
   * directory; every other system uses the hidden home folder.
   */
  private static File createUserLogsDirectory() {
    File directory = null;
    if (SystemUtils.IS_OS_WINDOWS) {
      directory = new File(DesktopHelper.getAppDataDirectory(), "Branolio");
    } else if (SystemUtils.IS_OS_MAC_OSX) {
      directory = new File(DesktopHelper.getLogsDirectory(), "Branolio");
    }
    // on any other operating system,
    // fall back to a directory within the users home directory
    if (directory == null) directory = createFallbackDirectory();
    return directory;
  }

  /**
   * On Windows this yields the same AppData folder as the logs and data directories, so all three
   * share one location; Mac OS X uses the preferences directory instead.
   */
  private static File createUserSettingsDirectory() {
    File directory = null;
    if (SystemUtils.IS_OS_WINDOWS) {
      directory = new File(DesktopHelper.getAppDataDirectory(), "Branolio");
    } else if (SystemUtils.IS_OS_MAC_OSX) {
      directory = new File(DesktopHelper.getPreferencesDirectory(), "Branolio");
    }
    // on any other operating system,
    // fall back to a directory within the users home directory
    if (directory == null) directory = createFallbackDirectory();
    return directory;
  }
  
  /**
   * Mac OS X keeps data under the Application Support directory, apart from settings and logs.
   */
  private static File createUserDataDirectory() {
    File directory = null;
    if (SystemUtils.IS_OS_WINDOWS) {
      directory = new File(DesktopHelper.getAppDataDirectory(), "Branolio");
    } else if (SystemUtils.IS_OS_MAC_OSX) {
      directory = new File(DesktopHelper.getApplicationSupportDirectory(), "Branolio");
    }
    // on any other operating system,
    // fall back to a directory within the users home directory
    if (directory == null) directory = createFallbackDirectory();
    return directory;
  }
  
  /**
   * Used by all three user directories on systems other than Windows and Mac OS X, so logs,
   * settings and data land in one folder there.
   */
  private static File createFallbackDirectory() {
    // Hidden folder in the home directory, for example /home/user/.branolio on Linux.
    return new File(getUserHomeDirectory(), "." + "Branolio".toLowerCase());
  }

  /**
   * Opens help/html/path with the desktop handler. On Mac OS X the page is looked up under the
   * bundle resources directory when it can be found; on Linux the working directory copy is used
   * when a help/html folder exists there, otherwise the installed copy, so path index.html becomes
   * /usr/share/doc/branolio/html/index.html; elsewhere the path stays relative to the working
   * directory. Exceptions from the opener propagate to the caller.
   */
  public static void openHelpFile(String path) throws Exception {
    if (SystemUtils.IS_OS_MAC_OSX) {
      String resourcesDirectory;
      resourcesDirectory = getMacResourcesDirectory();
      if (resourcesDirectory != null) {
        DesktopHelper.openFile(new File(resourcesDirectory, "help/html/" + path));
      } else {
        DesktopHelper.openFile(new File("help/html/" + path));
      }
    } else if (SystemUtils.IS_OS_LINUX) {
    	File help = new File("help/html/" + path);
    	// Only the folder's existence is tested, not the requested page, so a page missing from an
    	// existing local folder is still opened from there.
    	if (!new File("help/html/").exists()) help = new File("/usr/share/doc/branolio/html/" + path);
      DesktopHelper.openFile(help);
    } else {
      DesktopHelper.openFile(new File("help/html/" + path));
    }
  }

  /**
   * Returns the 'share' folder which is at a differing location on Mac OS X and Linux than on all other operating systems.
   */
  public static File getSharedFolder() {
    if (SystemUtils.IS_OS_MAC_OSX) {
      String resourcesDirectory;
      resourcesDirectory = getMacResourcesDirectory();
      // Null means the jar layout was not recognised, so the relative share folder is used
      // instead.
      if (resourcesDirectory != null) {
        return new File(resourcesDirectory, SHARED_FOLDER_NAME);
      }
      return new File(SHARED_FOLDER_NAME);
    } else if (SystemUtils.IS_OS_LINUX) {
      // An installed share folder wins over the working directory copy; its existence is checked
      // on every call.
      File share = new File("/usr/share/branolio/", SHARED_FOLDER_NAME);
      if (share.exists()) {
        return share;
      } else {
        return new File(SHARED_FOLDER_NAME);
      }
    } else {
      return new File(SHARED_FOLDER_NAME);
    }
  }

  /**
   * Get the default invoice templates folder.
   */
  public static File getDefaultInvoiceTemplatesFolder() {
    // Each default templates folder is rebuilt from getSharedFolder on every call, for example
    // /usr/share/branolio/share/templates/invoices on Linux when the installed folder exists, or
    // share/templates/invoices relative to the working directory otherwise.
    return new File(new File(getSharedFolder(), "templates"), INVOICES_FOLDER_NAME);
  }
  
  /**
   * Get the default payment templates folder.
   */
  public static File getDefaultPaymentTemplatesFolder() {
    return new File(new File(getSharedFolder(), "templates"), PAYMENTS_FOLDER_NAME);
  }

  /**
   * Get the default time reports templates folder.
   */
  public static File getDefaultTimeReportsTemplatesFolder() {
    return new File(new File(getSharedFolder(), "templates"), TIME_REPORTS_FOLDER_NAME);
  }

  /**
   * Get the default tasks reports templates folder.
   */
  public static File getDefaultTasksReportsTemplatesFolder() {
    return new File(new File(getSharedFolder(), "templates"), TASKS_REPORTS_FOLDER_NAME);
  }

  /**
   * Get the default projects reports templates folder.
   */
  public static File getDefaultProjectsReportsTemplatesFolder() {
    return new File(new File(getSharedFolder(), "templates"), PROJECTS_REPORTS_FOLDER_NAME);
  }

  /**
   * Same layout as the folders above, for expenses, trips and sales report templates.
   */
  public static File getDefaultExpensesReportsTemplatesFolder() {
    return new File(new File(getSharedFolder(), "templates"), EXPENSES_REPORTS_FOLDER_NAME);
  }

  public static File getDefaultTripsReportsTemplatesFolder() {
    return new File(new File(getSharedFolder(), "templates"), TRIPS_REPORTS_FOLDER_NAME);
  }

  public static File getDefaultSalesReportsTemplatesFolder() {
    return new File(new File(getSharedFolder(), "templates"), SALES_REPORTS_FOLDER_NAME);
  }

  /**
   * Lists the files of the given folder that are accepted by the given filter, as absolute files.
   */
  private static List<File> listTemplateFiles(File folder, FileFilter fileFilter) {
    List<File> files = new ArrayList<File>();
    // A null folder, such as when no folder was selected, contributes nothing.
    if (folder != null) {
      File[] list = folder.listFiles(fileFilter);
      // listFiles returns null when the folder does not exist, is not a directory or cannot be
      // read, which also yields an empty list.
      if (list != null) {
        for (int i = 0; i < list.length; i++) {
          // Made absolute so files found through a path relative to the working directory, such as
          // the fallback share folder, keep pointing at the same place if the working directory
          // changes.
          files.add(list[i].getAbsoluteFile());
        }
      }
    }
    return files;
  }

  /**
   * Merges the templates of the selected folder with the default invoice templates. Files with the
   * same name in both folders both appear, and if the selected folder is the default folder every
   * file is listed twice.
   */
  public static List<File> getInvoiceTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultInvoiceTemplatesFolder(), fileFilter));
    // The sort compares names only, ignoring case, and Collections.sort is stable, so for equal
    // names the selected folder's file stays ahead; with Basic in the selected folder and a and
    // basic in the default folder the order is a, Basic, basic.
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }
  
  /**
   * Same merge and order as getInvoiceTemplates, using the default payment templates folder; the
   * six report variants below follow the same pattern with their own default folders.
   */
  public static List<File> getPaymentTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultPaymentTemplatesFolder(), fileFilter));
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }

  public static List<File> getTimeReportsTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultTimeReportsTemplatesFolder(), fileFilter));
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }

  public static List<File> getTasksReportsTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultTasksReportsTemplatesFolder(), fileFilter));
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }

  public static List<File> getProjectsReportsTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultProjectsReportsTemplatesFolder(), fileFilter));
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }

  public static List<File> getExpensesReportsTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultExpensesReportsTemplatesFolder(), fileFilter));
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }

  public static List<File> getTripsReportsTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultTripsReportsTemplatesFolder(), fileFilter));
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }

  public static List<File> getSalesReportsTemplates(File selectedTemplatesFolder) {
    List<File> templateFiles = new ArrayList<File>();
    FileFilter fileFilter = FileTypes.supportedFileFilter;
    templateFiles.addAll(listTemplateFiles(selectedTemplatesFolder, fileFilter));
    templateFiles.addAll(listTemplateFiles(SystemUtilities.getDefaultSalesReportsTemplatesFolder(), fileFilter));
    Collections.sort(templateFiles, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    return templateFiles;
  }

  /**
   * Finds the Resources folder of a Mac application bundle from where the JNA jar sits. For
   * /A.app/Contents/Java/x.jar it goes up two levels to Contents and appends Resources; for
   * /A.app/Contents/Resources/Java/lib/x.jar it goes up three levels to the same
   * /A.app/Contents/Resources. Any other location, or no jar, gives null.
   */
  private static String getMacResourcesDirectory() {
    File jar = findJar(Library.class);
    if (jar == null) return null;
    String resourcesDirectory;
    if (jar.getAbsolutePath().endsWith("Contents/Java/" + jar.getName())) {
      resourcesDirectory = new File(jar.getParentFile().getParentFile(), "Resources").getAbsolutePath();
    } else if (jar.getAbsolutePath().endsWith("Contents/Resources/Java/lib/" + jar.getName())) {
    	resourcesDirectory = jar.getParentFile().getParentFile().getParent();
    } else {
      resourcesDirectory = null;
    }
    return resourcesDirectory;
  }

  /**
   * Resolves name in the folder holding the JNA jar, for example name n with the jar at
   * /opt/app/lib/x.jar gives /opt/app/lib/n; null when that jar cannot be located.
   */
  public static String getLibraryPath(String name) {
    File jar = findJar(Library.class);
    if (jar != null) return new File(jar.getParent(), name).getAbsolutePath();
    else return null;
  }
  
  /**
   * Returns the jar that the system class loader loads c from. The result is null when the class
   * comes from a directory or a URL other than a local jar, or is not visible to the system class
   * loader.
   */
  public static File findJar(Class c) {
    // For example com.sun.jna.Library becomes com/sun/jna/Library.class.
    String classResourceName = c.getName().replace('.', '/') + ".class";
    URL resource = ClassLoader.getSystemClassLoader().getResource(classResourceName);
    if (resource == null) return null;
    String resourceName = resource.toString();
    // A class loaded from a directory gives a file: URL rather than jar:file:, so it is rejected
    // here.
    if (!resourceName.startsWith("jar:file:")) return null;
    // Keeps the text between the jar:file: prefix and the end of .jar, so
    // jar:file:/opt/app/lib/x.jar!/com/sun/jna/Library.class yields /opt/app/lib/x.jar, still
    // URL-escaped.
    String jar = resourceName.substring((int)"jar:file:".length(), resourceName.indexOf(".jar!") + (int)".jar".length());
    try {
      // going through a URI decodes escaped characters in the path
      return new File(new URI("file:" + jar));
    } catch(Exception e) {
      // If the path is not a valid URI, only %20 is turned back into a space; other escapes remain
      // in the returned path.
      e.printStackTrace();
      return new File(jar.replace("%20", " "));
    }
  }

}
