/*
 * Resolves the folders the application uses: per-user logs, settings and data folders chosen by
 * operating system, the help files, the shared folder with its template subfolders, and the jar
 * holding the JNA classes. The three user folders are cached in static fields that a setter can
 * override and that each getter fills with an OS default on first read. Template lookups join a
 * caller-supplied local folder with the matching folder under share/templates. Inside a Mac
 * application bundle the help and shared paths are found by walking up from the JNA jar that
 * findJar locates.
 */
package com.branolio.util;

import com.branolio.common.system.DesktopUtils;
import com.sun.jna.Library;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.lang.SystemUtils;

/**
 * declare User	Folders	
 */

public final class SystemUtilities {
	
	
	/**
	 * Null until set or first read; the matching getter then stores the OS default here and
	 * returns it from then on.
	 */
	private static File settingsDirectory;
	private static File dataDirectory;
	private static File logsDirectory;

	/**
	 * A relative name, so wherever no absolute base is found it resolves against the working
	 * directory.
	 */
	private static final String SHARED_FOLDER_NAME = "share";	
	/**
	 * Each of these names is the last path segment under share/templates for one kind of template.
	 */
	private final static String INVOICES_FOLDER_NAME="invoices";
	private final static String PAYMENTS_FOLDER_NAME="payments";
	private final static String TIME_REPORTS_FOLDER_NAME="time_reports";
	private final static String TASKS_REPORTS_FOLDER_NAME="tasks_reports";
	private final static String PROJECTS_REPORTS_FOLDER_NAME="projects_reports";
	private final static String EXPENSES_REPORTS_FOLDER_NAME="expenses_reports";
	private final static String TRIPS_REPORTS_FOLDER_NAME="trips_reports";
	private final static String SALES_REPORTS_FOLDER_NAME="sales_reports";
	
	private SystemUtilities() {	
		
	}
		
	public static File getUserHomeDirectory() {
		return new File(System.getProperty("user.home"));
	}
	
	/**
	 * Affects only reads made after the call; passing null makes the next getUserLogsDirectory
	 * compute the default again.
	 */
	public static void setUserLogsDirectory(File logsDirectory) {
		SystemUtilities.logsDirectory = logsDirectory;
	}
	
	/**
	 * The folder is returned as a path only and not created; on Windows it is the same
	 * AppData/Branolio folder that settings and data default to.
	 */
	public static File getUserLogsDirectory() {
		if (logsDirectory == null) {
			logsDirectory = defaultLogsDirectory();
		}
		return logsDirectory;
	}
	
	public static void setUserSettingsDirectory(File settingsDirectory){
		SystemUtilities.settingsDirectory = settingsDirectory;
	}
	
	public static File getUserSettingsDirectory() {
		if (settingsDirectory == null) {
			settingsDirectory = defaultSettingsDirectory();
		}
		return settingsDirectory;
	}
	
	public static void setUserDataDirectory(File dataDirectory) {
		SystemUtilities.dataDirectory = dataDirectory;
	}
	
	public static File getUserDataDirectory() {
		if (dataDirectory == null) {
			dataDirectory = defaultDataDirectory();
		}
		return dataDirectory;
	}
	
	/**
	 * Windows uses the AppData folder and a Mac the logs folder from DesktopUtils, each with a
	 * Branolio subfolder; any other system, Linux included, falls back to the hidden home folder.
	 */
	private static File defaultLogsDirectory() {
		File logsDirectory = null;
		if (SystemUtils.IS_OS_WINDOWS) {
			logsDirectory = new File(DesktopUtils.getAppDataDir(), "Branolio");			
		}
		else if (SystemUtils.IS_OS_MAC_OSX) {
			logsDirectory = new File(DesktopUtils.getLogsDir(), "Branolio");
		}
		if (logsDirectory == null) {
			logsDirectory = defaultHiddenDirectory();
		}
		return logsDirectory;
	}
	
	/**
	 * Same pattern as the logs default, with the preferences folder on a Mac.
	 */
	private static File defaultSettingsDirectory() {
		File settingsDirectory = null;
		if (SystemUtils.IS_OS_WINDOWS) {
			settingsDirectory = new File(DesktopUtils.getAppDataDir(), "Branolio");			
		}
		else if (SystemUtils.IS_OS_MAC_OSX) {
			settingsDirectory = new File(DesktopUtils.getPreferencesDir(), "Branolio");
		}
		if (settingsDirectory == null) {
			settingsDirectory = defaultHiddenDirectory();
		}
		return settingsDirectory;
	}

	/**
	 * Same pattern again, with the application support folder on a Mac.
	 */
	private static File defaultDataDirectory() {
		File dataDirectory = null;
		if (SystemUtils.IS_OS_WINDOWS) {
			dataDirectory = new File(DesktopUtils.getAppDataDir(), "Branolio");			
		}
		else if (SystemUtils.IS_OS_MAC_OSX) {
			dataDirectory = new File(DesktopUtils.getAppSupportDir(), "Branolio");
		}
		if (dataDirectory == null) {
			dataDirectory = defaultHiddenDirectory();
		}
		return dataDirectory;
	}

	private static  File defaultHiddenDirectory() {
		// Lower-cased and dot-prefixed, so a home of "/home/u" gives "/home/u/.branolio". The
		// folder is not created here.
		return new File(getUserHomeDirectory(), "." + "Branolio".toLowerCase());
	}
	
	/**
	 * Llama al adecuado navegador segun el sistema operativo
	 */
	public static void openHelpFile(String openName) throws Exception {
		// On a Mac the bundle's Resources folder is used when one is found, without checking that
		// the file exists; otherwise help/html is taken relative to the working directory.
		if (SystemUtils.IS_OS_MAC_OSX) {
			String path = findMacResourcesPath();
			if(path!=null){
				DesktopUtils.openFile(new File(path, "help/html/" + openName));
			}else {
				DesktopUtils.openFile(new File("help/html/" + openName));
			}	
		} else if (SystemUtils.IS_OS_LINUX) {
			File file = new File("help/html/" + openName); 
			// Linux prefers a local help/html copy and falls back to the system doc path, e.g.
			// openName "index.html" with no local copy opens
			// /usr/share/doc/branolio/html/index.html.
			if(!file.exists()) {
				file = new File( "/usr/share/doc/branolio/html/" + openName);
			}
			DesktopUtils.openFile(file);
		} else {
			DesktopUtils.openFile(new File("help/html/" + openName));
		}
	}
	
	public static File getSharedFolder() {
		// On a Mac this is share inside the bundle's Resources folder, otherwise the relative
		// share folder.
		if (SystemUtils.IS_OS_MAC_OSX) {
			String path = findMacResourcesPath();
			if(path!=null){
				return new File(path, SHARED_FOLDER_NAME);
			}else {
				 return new File(SHARED_FOLDER_NAME);
			}
			
		}else if (SystemUtils.IS_OS_LINUX) {
			// Checked before the relative folder, the reverse of the help lookup, e.g.
			// "/usr/share/branolio/share".
			File sharedFolder = new File( "/usr/share/branolio/", SHARED_FOLDER_NAME);
			if (sharedFolder.exists()) {
			    return sharedFolder;
			} else {
			    return new File(SHARED_FOLDER_NAME);
			}
		} else {
		    return new File(SHARED_FOLDER_NAME);
		}
	}
	
	/**
	 * With the relative shared folder this gives share/templates/invoices; the folder may not
	 * exist, which listAbsoluteFiles tolerates.
	 */
	public static File getDefaultInvoiceTemplatesFolder() {
		return new File(new File(getSharedFolder(), "templates"), INVOICES_FOLDER_NAME);
	}
	
	public static File getDefaultPaymentTemplatesFolder() {
		return new File(new File(getSharedFolder(), "templates"), PAYMENTS_FOLDER_NAME);
	}
	
	public static File getDefaultTimeReportsTemplatesFolder() {
		return new File(new File(getSharedFolder(), "templates"), TIME_REPORTS_FOLDER_NAME);
	}
    
	public static File getDefaultTasksReportsTemplatesFolder() {
		return new File(new File(getSharedFolder(), "templates"), TASKS_REPORTS_FOLDER_NAME);
	}
	
	public static File getDefaultProjectsReportsTemplatesFolder() {
		return new File(new File(getSharedFolder(), "templates"), PROJECTS_REPORTS_FOLDER_NAME);
	}
	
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
	 * Returns an empty list for a null folder or when listFiles returns null, as it does for a
	 * path that is not a directory or cannot be read; each entry is made absolute.
	 */
	private static List<File> listAbsoluteFiles(File folder, FileFilter filter) {
		List<File> files = new ArrayList<File>();
		if (folder != null) {
			File[] list = folder.listFiles(filter);
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					files.add(list[i].getAbsoluteFile());
				}
			}
		}
		return files;
	}
	
	/**
	 * Keeps only the files that HTML_OR_FTL_FILTER accepts, in their input order.
	 */
	public static List<File> getViewableTemplates(List<File> templates) {
		List<File> files = new ArrayList<File>();
		for (Iterator<File> iter = templates.iterator(); iter.hasNext();) {
			File file = iter.next();
			if (FileFormats.HTML_OR_FTL_FILTER.accept(file)) {
				files.add(file);
			}
		}
		return files;
	}
	
	/**
	 * Local templates are added first, then the defaults; the case-insensitive name sort then
	 * mixes the two groups, so a local and a default file of the same name both appear next to
	 * each other.
	 */
	public static List<File> getInvoiceTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultInvoiceTemplatesFolder(), filter));
		Collections.sort(templates, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
		return templates;
	}
	
	public static List<File> getPaymentTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultPaymentTemplatesFolder(), filter));
		Collections.sort(templates, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
		return templates;
	}
	
	/**
	 * Not sorted, unlike the invoice and payment lists: local files come first, each group in
	 * whatever order listFiles gave; the other report getters below behave the same way.
	 */
	public static List<File> getTimeReportsTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultTimeReportsTemplatesFolder(), filter));
		return templates;
	}
    
	public static List<File> getTasksReportsTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultTasksReportsTemplatesFolder(), filter));
		return templates;
	}

	public static List<File> getProjectsReportsTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultProjectsReportsTemplatesFolder(), filter));
		return templates;
	}
	
	public static List<File> getExpensesReportsTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultExpensesReportsTemplatesFolder(), filter));
		return templates;
	}

	public static List<File> getTripsReportsTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultTripsReportsTemplatesFolder(), filter));
		return templates;
	}

	public static List<File> getSalesReportsTemplates(File localFolder) {
		List<File> templates = new ArrayList<File>();
		FileFilter filter = FileFormats.TEXT_FORMATS_FILTER;		
		templates.addAll(listAbsoluteFiles(localFolder, filter));
		templates.addAll(listAbsoluteFiles(getDefaultSalesReportsTemplatesFolder(), filter));
		return templates;
	}
    
	/**
	 * Builds the absolute path of a file called name in the folder holding the JNA jar, or returns
	 * null when the jar cannot be found; the file itself is not checked.
	 */
	public static String getLibraryPath(String name) {
		File jar = findJar(Library.class);
		return jar != null ? new File(jar.getParent(), name).getAbsolutePath() : null;
	}

	//Finds the resources folder of a Mac application bundle from the location of the JNA jar
	private static String findMacResourcesPath() {
		File file = findJar(Library.class);
		
		if (file == null) {
			return null;
		}
		// Jar in Contents/Java: two parents up is Contents, so the result is Contents/Resources.
		if (file.getAbsolutePath().endsWith("Contents/Java/" + file.getName())) {
			return new File(file.getParentFile().getParentFile(), "Resources").getAbsolutePath();
		}	
		else if (file.getAbsolutePath().endsWith("Contents/Resources/Java/lib/" + file.getName())) {
			// Jar in Contents/Resources/Java/lib: going up from lib through Java leaves
			// Contents/Resources, which is returned.
			return file.getParentFile().getParentFile().getParent();
		}
		// Any other location, such as running outside a bundle, gives null, and both callers then
		// fall back to relative paths.
		return null;
	}
	
	/**
	 * Asks the system class loader, not the loader of clazz, for the class file's URL and returns
	 * the jar it sits in, or null when the class is not found or is not inside a local jar.
	 */
	public static File findJar(Class clazz) {
		String className = clazz.getName();
		String fullClassName = className.replace('.', '/') + ".class";
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		URL resource = loader.getResource(fullClassName);
		if (resource == null) {
			return null;
		}
		String jarURLStr = resource.toString();
		
		String PROTOCOL = "jar:file:";
		String SUFFIX = ".jar";
		// A class loaded from a plain directory has a file: URL and returns null here.
		if (!jarURLStr.startsWith(PROTOCOL)) {
			return null;
		}
		// Cuts from after the protocol to the end of ".jar" before "!", e.g.
		// "jar:file:/opt/app/lib/jna.jar!/com/sun/jna/Library.class" gives "/opt/app/lib/jna.jar";
		// the URL must contain ".jar!" for the end index to be found.
		String jarPath = jarURLStr.substring(
				PROTOCOL.length(),
				jarURLStr.indexOf(SUFFIX + "!") + SUFFIX.length());
		try {			
			// Going through URI decodes percent escapes such as %20 in the path.
			return new File(new URI("file:" + jarPath));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		//Not a valid URI, returns the file with encoded spaces replaced
		return new File(jarPath.replace("%20", " "));
	}
	
}
