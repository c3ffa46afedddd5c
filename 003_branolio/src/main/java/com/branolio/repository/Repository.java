package com.branolio.repository;

import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.common.system.DesktopUtils;
import com.branolio.data.Business;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.hibernate.HibernateUtil;
import com.branolio.repository.hsqldb.RepositoryHSQLDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database connection and access control.
 * 
 * This is a singleton.
 * 
 */
public abstract class Repository {

	private static Logger logger = LoggerFactory.getLogger(Repository.class.getName());
	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static Repository instance;
	
	private boolean opened;
	
	protected File folder;
	protected File backupFolder;
	protected DAOAccess daoAccess;
	private Business business;

	
	/**
	 * Runs in the superclass constructor, so createDAOAccess executes before any subclass field
	 * initialisers.
	 */
	protected Repository() {
		daoAccess = createDAOAccess();
	}
	
	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return
	 */
	public static Repository getInstance() {
		if (instance == null) {
			// The concrete repository is always the HSQLDB one.
			instance = new RepositoryHSQLDB();
		}
		return instance;
	}
	
	/**
	 * Returns the database access object that talks to the DAO implementations.
	 * 
	 * @return
	 */
	public DAOAccess getDAOAccess() {
		return daoAccess;
	}
	
	protected abstract DAOAccess createDAOAccess();

	/**
	 * Validates a backup file. Returns true if the backup is valid. 
	 * 
	 * @param backupFile
	 */
	public static boolean validateBackup(File backupFile) {
		try {
			checkBackup(backupFile);
			return true;

		} catch (Exception e) {
			// Any failure renames the file to "<name>.invalid", e.g. "a.fro" becomes
			// "a.fro.invalid", which no longer matches the ".fro" filter used when pruning old
			// backups. The rename result is ignored.
			File superFile = new File(backupFile.getParentFile(), backupFile.getName() + ".invalid");
			logger.warn("Invalid backup file " + backupFile + ". Renamed to " + superFile, e);
			backupFile.renameTo(superFile);
		}

		return false;

	}	
	
	public static void checkBackup(File backupFile) throws Exception {

		// The backup is restored into a throwaway folder so the live database is never touched;
		// the finally block removes it whether the test passes or fails.
		File tempBackup = DesktopUtils.createTempDirectory("fanuriodb-" + System.currentTimeMillis());
		try {
			FileUtils.forceMkdir(tempBackup);
		} catch (Exception e) {
			throw new Exception("Can''t create temporary folder " + tempBackup + " to test the backup.", e);
		}
		
		try {
			RepositoryHSQLDB.restoreBackup(backupFile, tempBackup, null);
			RepositoryHSQLDB.testDatabaseConnection(new File(tempBackup, "/data/branolio"));
		} catch (Exception e) {
			throw new Exception("Failed to open backup " + backupFile, e);
		} finally {
			if (!FileUtils.deleteQuietly(tempBackup)) {
				logger.warn("Failed to delete the temporary backup folder " + tempBackup.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Checks if a Branolio database has been created at the given folder.
	 * 
	 * @param file
	 * @return
	 */
	public static boolean isDatabaseCreated(File file) {
		return new File(file, "/data/branolio.script").exists();
	}
	
	/**
	 * Tests if the database has been opened before on this computer 
	 * and if it was closed correctly (i.e. HSQLDB didn't delete the lock file).
	 * It does this by comparing the MAC address of this computer to the
	 * one stored in the database files, if it is there.
	 * 
	 * @param file The folder where the database is stored.
	 * @return
	 */
	public static boolean isDatabaseAlreadyOpen(File file) {

		File database = new File(file, "data");
		File lockFile = new File(database, "branolio.lck");
		File logFile = new File(database, "branolio.log");

		// Either file left behind means HSQLDB still holds the database or did not close it
		// cleanly.
		if (lockFile.exists() || logFile.exists()) {
			logger.warn("Database is already open: " + lockFile.getAbsolutePath());

			// check if this time the user is trying to access
			// this database from the same computer
			try {
				byte[] macAddress = DesktopUtils.getMacAddress();
				// Sized to this machine's MAC address. A shorter access file leaves the remaining
				// bytes unfilled, so the comparison fails.
				byte[] storedMacAddress = new byte[macAddress.length];
				File accessFile = new File(database, "branolio.access");

				InputStream is = new FileInputStream(accessFile);
				is.read(storedMacAddress);
				is.close();

				if (Arrays.equals(macAddress, storedMacAddress)) {
					logger.warn("The database is accessed from the same computer.");
					return false;
				}
				logger.warn("The current MAC address is different from the last one used to access the database.");

			} catch (Exception e) {
				// Any failure here, including a missing access file, falls through to reporting
				// the database as open.
				logger.warn("Cannot compare MAC addresses", e);
			}

			return true;
		}
		
		return false;
	}
	
	/**
	 * Creates a new repository at the given folder.
	 * 
	 * @throws Exception 
	 */
	public void create(File file) throws Exception {
		// Unlike open, this leaves "opened" false and starts no backup scheduler.
		folder = file;
		createImpl(file);
		createTemplateFolders();
	}

	/**
	 * Opens a repository at the given folder
	 */
	public void open(File file) throws Exception {
		if (opened) {
			close();
		}
		folder = file;
		
		openImpl(file);
		opened = true;
		
		// Cleared so that getData reloads the business from the database just opened.
		business = null;

		createTemplateFolders();
		
		// Reached only if openImpl did not throw; a failed open starts no scheduler.
		if (automaticBackupEnabled) {
			startAutomaticBackup();
		}
	}

	/**
	 * Closes an already opened repository
	 */
	public void close() {
		// No-op when nothing is open. Stopping the scheduler also prunes old backups.
		if (opened) {
			if (automaticBackupEnabled) {
				stopAutomaticBackup();
			}
			
			closeImpl();
			
			opened = false;
			business = null;
			folder = null;
		}
	}
	
	/**
	 * Creation failures are only logged, so open and create still succeed without these folders.
	 */
	private void createTemplateFolders() {
		List<File> folders = new ArrayList<File>();
		folders.add(getInvoiceTemplatesFolder());
		folders.add(getPaymentTemplatesFolder());
		
		folders.add(getTasksReportTemplatesFolder());
		folders.add(getExpensesReportTemplatesFolder());
		folders.add(getTripsReportTemplatesFolder());
		folders.add(getProjectsReportTemplatesFolder());
		folders.add(getTimeReportTemplatesFolder());
		folders.add(getSalesReportTemplatesFolder());

		for (File folder : folders) {
			if (!folder.exists()) {
				logger.warn(folder + " doesn't exist and will be created.");

				try {
					FileUtils.forceMkdir(folder);
				} catch (Exception e) {
					logger.error("Failed to create user directory", e);
				}
			}
		}
	}
	
	protected abstract void createImpl(File file) throws Exception;
	
	protected abstract void openImpl(File file) throws Exception;
	
	protected abstract void closeImpl();
	
	/**
	 * Restores a backup copy of the database into the given folder.
	 * 
	 * @param backupFile
	 * @throws Exception
	 */
	public void restore(File backupFile, File folder) throws Exception {
		// Closes first so the database files are released before restoreImpl writes into a folder.
		if (opened) {
			close();
		}
		restoreImpl(backupFile, folder);
	}
	
	protected abstract void restoreImpl(File backupFile, File folder) throws Exception;
	
	/**
	 * Sorted newest first, the first backupCount files are kept. For example, 27 ".fro" files with
	 * a count of 25 lose the 2 oldest. Nothing happens if the folder cannot be listed.
	 */
	private void deleteOldBackups(int backupCount) {
		// keep only the most recent backupCount number of backups
		File[] files = backupFolder.listFiles(new SuffixFileFilter(".fro"));
		if (files != null && files.length > backupCount) {
			Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			for (int j = backupCount; j < files.length; j++) {
				File file = files[j];
				if (!file.delete()) {
					logger.info("Failed to delete an old backup copy saved to file " + file.getAbsolutePath());
				}
			}
		}
	}
	
	public void setBackupFolder(File backupFolder) {
		this.backupFolder = backupFolder;
	}
	
	public File getBackupFolder() {
		return backupFolder;
	}
	
	public File backup() throws Exception {
		Date now = new Date();
		// Hyphens replace colons in the time because colons are not allowed in Windows file names.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return backup("auto " + df.format(now));
	}
	
	public File backup(String backupName) throws Exception {
		// Every ".fro" file in backupFolder counts toward the automatic backup limit, named or
		// not.
		File file = new File(backupFolder, backupName + ".fro");
		backup(file);
		return file;
	}

	
	public void backup(File file) throws Exception {
		// Flushes first so that pending writes are in the files being copied.
		flush();
		backupImpl(folder, file);
	}
	
	/**
	 * No flush here; this copies a folder that is not being written through this instance.
	 */
	public void offlineBackup(File folder, File file) throws Exception {
		backupImpl(folder, file);
	}

	protected abstract void flush();
	
	/**
	 * Save a backup copy of the database to the given backup file.
	 * 
	 * @param backupFile
	 * @throws Exception
	 */
	protected abstract void backupImpl(File databaseFile, File backupFile) throws Exception;
	
	/**
	 * Returns the business object.
	 * 
	 * @return
	 */
	public Business getData() {
		
		// Loaded once per open. It also sets the global Money and Distance defaults. A null result
		// is retried on the next call.
		if (opened && business == null) {
			business = HibernateUtil.getBusiness();
			if (business != null) {
				Money.setCurrencyList(Arrays.asList(business.getCurrencies().toArray(new Currency[0])));
				Money.setDefaultCurrency(business.getDefaultCurrency());
				Distance.setDefaultDistanceUnit(business.getDefaultDistanceUnit());
			}
		}
		return business;
	}

	/**
	 * These settings may be changed before open and take effect when a repository is opened.
	 */
	private boolean automaticBackupEnabled = false;
	private int automaticBackupCount = 25;
	private String automaticBackupCronExpression = "0 0 12 * * ?"; // once a day
	private Class automaticBackupJobClass;
	private Scheduler scheduler;

	/**
	 * Enables or disables automatic backups.
	 * 
	 * @param enabled
	 */
	public void setAutomaticBackupEnabled(boolean enabled) {
		// When nothing is open, only the flag changes; the scheduler starts on the next open.
		if (automaticBackupEnabled == enabled) return;
		
		if (opened) {
			if (enabled) {
				startAutomaticBackup();
			} else {
				stopAutomaticBackup();
			}
		}
		
		this.automaticBackupEnabled = enabled;
	}
	
	public boolean isAutomaticBackupEnabled() {
		return automaticBackupEnabled;
	}
	
	/**
	 * Sets a new Cron expression for automatic backups.
	 * 
	 * @param expression
	 */
	public void setAutomaticBackupCronExpression(String expression) {
		this.automaticBackupCronExpression = expression;
		
		// The scheduler is restarted to apply the new expression, and the stop step also prunes
		// old backups.
		if (opened && automaticBackupEnabled) {
			stopAutomaticBackup();
			startAutomaticBackup();
		}
	}
	
	public String getAutomaticBackupCronExpression() {
		return automaticBackupCronExpression;
	}

	public void setAutomaticBackupJobClass(Class jobClass) {
		automaticBackupJobClass = jobClass;
		
		if (opened && automaticBackupEnabled) {
			stopAutomaticBackup();
			startAutomaticBackup();
		}
	}
	
	public Class getAutomaticBackupJobClass() {
		return automaticBackupJobClass;
	}

	/**
	 * Sets the number of automatic backups to be kept.
	 * @param automaticBackupCount
	 */
	public void setAutomaticBackupCount(int automaticBackupCount) {
		// Applied only when the scheduler stops, either at close or at a restart.
		this.automaticBackupCount = automaticBackupCount;
	}

	public int getAutomaticBackupCount() {
		return automaticBackupCount;
	}

	private void startAutomaticBackup() {
		try {
			scheduler = new StdSchedulerFactory().getScheduler();
			// The job and trigger names are fixed, and addJob replaces an existing job with the
			// same name.
			JobDetail jobDetail = new JobDetail("databaseBackup", "DEFAULT", automaticBackupJobClass);
			CronTrigger trigger = new CronTrigger("databaseBackupTrigger", "DEFAULT", "databaseBackup", "DEFAULT", automaticBackupCronExpression);
			scheduler.addJob(jobDetail, true);
			scheduler.scheduleJob(trigger);
			scheduler.start();
		} catch (Exception e) {
			// Failures are only logged, so automatic backups then simply do not run.
			logger.warn("Failed to start the backup scheduler", e);
		}
	}

	private void stopAutomaticBackup() {
		try {
			if (scheduler != null) {
				// Waits for a running backup job to finish before returning.
				scheduler.shutdown(true);
				scheduler = null;
			}
		} catch (Exception e) {
			logger.error("Failed to stop the backup scheduler", e);
		}
		
		deleteOldBackups(automaticBackupCount);
	}

	public File getRepositoryFolder() {
		return folder;
	}
	
	public File getInvoiceTemplatesFolder() {
		// Resolved against the current folder, which close() sets to null.
		return new File(folder, "/templates/invoices/");
	}

	public File getPaymentTemplatesFolder() {
		return new File(folder, "/templates/payments/");
	}
	
	public File getProjectsReportTemplatesFolder() {
		return new File(folder, "/templates/projects_reports/");
	}
	
	public File getTimeReportTemplatesFolder() {
		return new File(folder, "/templates/time_reports/");
	}

	public File getTasksReportTemplatesFolder() {
		return new File(folder, "/templates/tasks_reports/");
	}
	
	public File getExpensesReportTemplatesFolder() {
		return new File(folder, "/templates/expenses_reports/");
	}
	
	public File getTripsReportTemplatesFolder() {
		return new File(folder, "/templates/trips_reports/");
	}
	
	public File getSalesReportTemplatesFolder() {
		return new File(folder, "/templates/sales_reports/");
	}
}
