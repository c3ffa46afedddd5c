/*
 * Implements the repository storage on an HSQLDB file database whose files sit in the repository's
 * data folder. Creating a repository copies template files from the classpath, lets Hibernate
 * initialise them, then shuts the database down. Opening runs a set of steps that each open and
 * shut the database on their own connection: a connection test, a schema version check and a
 * Flyway migration. Hibernate takes over the database only after those steps finish. Flush, close
 * and the backup/restore hooks work on the inherited folder and backupFolder fields, and restoring
 * always ends with the same migration step used when opening.
 */
package com.branolio.repository.hsqldb;

import com.branolio.common.system.DesktopUtils;
import com.branolio.repository.NewerRepositoryException;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.hibernate.DAOAccessHibernate;
import com.branolio.repository.dao.hibernate.HibernateHistoryLogger;
import com.branolio.repository.dao.hibernate.HibernateUtil;
import com.branolio.repository.hsqldb.migration.MigrationUtils;
import com.branolio.util.TemplateMigration;
import com.googlecode.flyway.core.Flyway;
import com.googlecode.flyway.core.api.MigrationInfoService;
import com.googlecode.flyway.core.api.MigrationVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HSQLDB file database kept under <repository>/data with the base name "branolio"; only the
 * .properties and .script files are copied in, backed up and restored.
 */
public class RepositoryHSQLDB extends Repository {

	private static Logger logger2 = LoggerFactory.getLogger(RepositoryHSQLDB.class.getName());

	/**
	 * Chunk size in bytes used when copying database files into a backup zip.
	 */
	private static final int BUFFER_SIZE = 512;

	/**
	 * Hibernate mapping resources passed to every HibernateUtil.init call this class makes.
	 */
	private List<String> hbmResources;

	/**
	 * Uses the default list of 18 mapping files.
	 */
	public RepositoryHSQLDB() {
		this(getHbmResources());
	}

	public RepositoryHSQLDB(List<String> hbmResources) {
		this.hbmResources = hbmResources;
	}

	/**
	 * Builds a new mutable list on every call, so a caller that changes the result does not affect
	 * other instances.
	 */
	public static List<String> getHbmResources() {
		List<String> hbmResources = new ArrayList<String>();
		hbmResources.add("com/branolio/repository/dao/hibernate/Business.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Client.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Invoice.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Item.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/CatalogItem.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Payment.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Product.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Project.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Task.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/TaskCategory.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Tax.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/TaxGroup.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/TimeEntry.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Expense.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/ExpenseCategory.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Trip.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/TripRate.hbm.xml");
		hbmResources.add("com/branolio/repository/dao/hibernate/Deposit.hbm.xml");
		return hbmResources;
	}

	@Override
	protected DAOAccess createDAOAccess() {
		return new DAOAccessHibernate();
	}

	/**
	 * Runs an HSQLDB checkpoint, which writes pending changes to the files and defragments them. A
	 * failure is only logged, and the Hibernate session is closed either way, so the next
	 * currentSession call opens a fresh one.
	 */
	@Override
	protected void flush() {
		Connection con = HibernateUtil.currentSession().connection();
		try {
			con.createStatement().execute("CHECKPOINT DEFRAG");
		} catch (Exception e) {
			logger2.warn("Failed to execute checkpoint. Some data may have not been flushed to the database.", e);
		}
		HibernateUtil.closeSession();
	}

	/**
	 * Closes the "audit" log4j appender of HibernateHistoryLogger before the database shuts down.
	 * After SHUTDOWN the session and the session factory are both closed, so the repository must
	 * be opened again through openImpl before it can be used. The .access marker written by
	 * openImpl is then deleted, and a failed delete is only logged.
	 */
	@Override
	protected void closeImpl() {
		// Close the audit log appender
		org.apache.log4j.Logger logger = LogManager.getLogger(HibernateHistoryLogger.class);
		Appender a = logger.getAppender("audit");
		a.close();

		Connection con = HibernateUtil.currentSession().connection();
		try {
			con.createStatement().execute("SHUTDOWN");
		} catch (Exception e) {
			logger2.error("Failed shutdown Hypersonic", e);
		}

		HibernateUtil.closeSession();
		HibernateUtil.closeSessionFactory();

		try {
			FileUtils.forceDelete(new File(folder.getAbsolutePath() + "/data/branolio.access"));
		} catch (Exception e) {
			logger2.warn("Cannot delete access file", e);
		}
		
	}

	/**
	 * The data folder is created if it is missing, and a failed mkdirs aborts with an exception.
	 */
	@Override
	protected void createImpl(File repositoryFolder) throws Exception {
		File dataFolder = new File(repositoryFolder, "data");
		File dbfile = new File(dataFolder, "branolio");

		// The database files are copied from the bundled templates
		File fileProperties = new File(dbfile.getAbsolutePath() + ".properties");
		File fileScript = new File(dbfile.getAbsolutePath() + ".script");

		if (!dataFolder.exists()) {
			if (!dataFolder.mkdirs()) {
				logger2.error("Failed to create directory for '" + dataFolder + "'.");
				throw new Exception("Failed to create directory for '" + dataFolder + "'.");
			}
		}

		// If the template resource is missing, getSystemResourceAsStream returns null and the copy
		// fails inside this try, which surfaces as the "Failed to copy" exception.
		try {
			InputStream in = URLClassLoader.getSystemResourceAsStream("com/branolio/repository/hsqldb/hsqldb.properties");
			FileOutputStream out = new FileOutputStream(fileProperties);
			IOUtils.copy(in, out);
			in.close();
			out.close();
		} catch (Exception e) {
			logger2.error("Failed to copy database file " + fileProperties.getName() + " from jar.", e);
			throw new Exception("Failed to copy database file " + fileProperties.getName() + " from jar.", e);
		}

		try {
			InputStream in = URLClassLoader.getSystemResourceAsStream("com/branolio/repository/hsqldb/hsqldb.script");
			FileOutputStream out = new FileOutputStream(fileScript);
			IOUtils.copy(in, out);
			in.close();
			out.close();
		} catch (Exception e) {
			logger2.error("Failed to copy database file " + fileScript.getName() + " from jar.", e);
			throw new Exception("Failed to copy database file " + fileScript.getName() + " from jar.", e);
		}

		// The true flag and null audit file differ from openImpl; here Hibernate only has to bring
		// the freshly copied files up.
		HibernateUtil.init("org.hsqldb.jdbcDriver", "jdbc:hsqldb:file:" + dbfile.getAbsolutePath(), "sa", "", hbmResources, true, null);

		// SHUTDOWN closes the database files so that a later openImpl can reopen them from
		// scratch.
		Connection con = HibernateUtil.currentSession().connection();
		try {
			con.createStatement().execute("SHUTDOWN");
		} catch (Exception e) {
			logger2.error("Failed shutdown Hypersonic", e);
		}
		HibernateUtil.closeSession();
		HibernateUtil.closeSessionFactory();

	}

	/**
	 * Only the .script file is checked to decide that a database exists, whatever the variable
	 * name says.
	 */
	@Override
	protected void openImpl(File repositoryFolder) throws Exception {
		File dataFolder = new File(repositoryFolder, "data");
		File dbfile = new File(dataFolder, "branolio");

		File fileHsqlProperties = new File(dbfile.getAbsolutePath() + ".script");
		if (!fileHsqlProperties.exists()) {
			throw new Exception("Database doesn't exist in " + dataFolder);
		}

		// Every step before HibernateUtil.init opens its own connection and ends with SHUTDOWN, so
		// Hibernate gets a database that nothing else holds open.
		testDatabaseConnection(dbfile);

		String dbDriver = "org.hsqldb.jdbcDriver";
		String dbUrl = "jdbc:hsqldb:file:" + dbfile.getAbsolutePath();
		String dbUsername = "sa";
		String dbPassword = "";
		// Runs before the migration so that an unsupported repository is rejected before anything
		// is changed or backed up.
		checkVersionNotNewer(repositoryFolder, dbUsername, dbPassword);
		migrateDatabase(repositoryFolder, backupFolder, dbUsername, dbPassword);

		File dbAuditLogFile = new File(dbfile.getAbsolutePath() + "-audit.log");
		// From here the audit log is written next to the database as branolio-audit.log.
		HibernateUtil.init(dbDriver, dbUrl, dbUsername, dbPassword, hbmResources, false, dbAuditLogFile);

		// The .access file holds the raw MAC address bytes. It is overwritten on each open and
		// removed by closeImpl.
		byte[] address = DesktopUtils.getMacAddress();
		File accessFile = new File(dbfile.getAbsolutePath() + ".access");
		FileOutputStream accessFileOutput = new FileOutputStream(accessFile);
		accessFileOutput.write(address);
		accessFileOutput.close();

		Connection con = HibernateUtil.currentSession().connection();
		try {
			// This sets HSQLDB to sync its log to disk every 100 ms; if the statement fails, the
			// database keeps its current setting and only a warning is logged.
			con.createStatement().execute("SET WRITE_DELAY 100 MILLIS");
		} catch (Exception e) {
			logger2.warn("Failed to set write delay to 100 milliseconds", e);
		}

	}

	/**
	 * The URL may carry HSQLDB connection properties such as ";shutdown=true".
	 */
	public static DataSource createHsqlDataSource(String hsqldbUrl, String databaseUsername, String databasePassword) {
		org.hsqldb.jdbc.jdbcDataSource hsqlDataSource = new org.hsqldb.jdbc.jdbcDataSource();
		hsqlDataSource.setDatabase(hsqldbUrl);
		hsqlDataSource.setUser(databaseUsername);
		hsqlDataSource.setPassword(databasePassword);
		return hsqlDataSource;
	}

	/**
	 * With ";shutdown=true", HSQLDB shuts the database down when its last connection closes. The
	 * finally block still issues SHUTDOWN explicitly on the connection held for reading the
	 * version.
	 */
	public static void migrateDatabase(File repositoryFolder, File backupFolder, String dbUsername, String dbPassword) throws Exception {
		File dataFolder = new File(repositoryFolder, "data");
		File dbfile = new File(dataFolder, "branolio");

		DataSource hsqlDataSource = createHsqlDataSource("jdbc:hsqldb:file:" + dbfile.getAbsolutePath() + ";shutdown=true", dbUsername, dbPassword);
		Connection con = hsqlDataSource.getConnection();
		try {
		String currentVersion = MigrationUtils.getMigrationVersion(con);

		// For example, a default locale of Locale.US gives "USD" for the ${currency} placeholder
		// in migration scripts.
		Currency currency = Currency.getInstance(Locale.getDefault());
		Map<String, String> placeholders = new HashMap<String, String>();
		placeholders.put("currency", currency.getCurrencyCode());

		Flyway flyway = new Flyway();
		flyway.setPlaceholders(placeholders);
		flyway.setDataSource(hsqlDataSource);
		flyway.setLocations(MigrationUtils.class.getPackage().getName());
		// If Flyway's metadata table is absent, the existing schema is recorded at the version
		// MigrationUtils read, so only later migrations are applied.
		flyway.setInitVersion(currentVersion);
		flyway.setInitOnMigrate(true);

		MigrationInfoService info = flyway.info();
		// Pending migrations trigger an automatic backup only when backupFolder is non-null. The
		// same zip is written twice, once with a .fro and once with a .zip extension. A failed
		// backup is only logged, and the migration still goes ahead.
		if (info.pending().length > 0 && backupFolder != null) {
			try {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
				String filename = "auto - version " + currentVersion + " - " + format.format(new Date());
				File backupFile = new File(backupFolder, filename + ".fro");
				backupDatabase(repositoryFolder, backupFile);
				File backupFile2 = new File(backupFolder, filename + ".zip");
				backupDatabase(repositoryFolder, backupFile2);
			} catch (Exception e) {
				logger2.warn("Failed to backup the database before migrating it to the latest version", e);
			}
		}

		// For example, "2.6" causes the invoice templates to be migrated, while "2.7.1", "3.0" or
		// a database with nothing pending leaves them untouched.
		if (info.pending().length > 0 && currentVersion.startsWith("2.")) {
			if (!currentVersion.startsWith("2.7")) {
				File templatesFolder = new File(repositoryFolder, "/templates/invoices");
				TemplateMigration.migrateTemplates26(templatesFolder);
			}
		}


		// A null current() means Flyway has no applied version recorded yet, so init marks the
		// baseline before migrate runs.
		if(info.current() == null){
			flyway.init();
		}

		try {
			flyway.migrate();
		} catch (Exception e) {
			throw new Exception(e);
		}
		} finally {
			// Runs even when the migration throws, so the database files are released for the next
			// step.
			con.createStatement().execute("SHUTDOWN");
			con.close();
		}
	}

	/**
	 * Reads Flyway's current applied version and the version stored in the database, then shuts
	 * the database down before comparing them.
	 */
	private static void checkVersionNotNewer(File repositoryFolder, String dbUsername, String dbPassword) throws Exception {
		File dataFolder = new File(repositoryFolder, "data");
		File dbfile = new File(dataFolder, "branolio");

		DataSource hsqlDataSource = createHsqlDataSource("jdbc:hsqldb:file:" + dbfile.getAbsolutePath() + ";shutdown=true", dbUsername, dbPassword);
		Connection connection = hsqlDataSource.getConnection();

		Flyway flyway = new Flyway();
		flyway.setDataSource(hsqlDataSource);
		flyway.setLocations(MigrationUtils.class.getPackage().getName());

		MigrationInfoService info = flyway.info();
		MigrationVersion latestAvailableVersion = info.current() != null ? info.current().getVersion() : null;
		MigrationVersion currentVersion = new MigrationVersion(MigrationUtils.getMigrationVersion(connection));

		connection.createStatement().execute("SHUTDOWN");
		connection.close();

		// Throws only when nothing is pending, Flyway reports an applied version, and the
		// MigrationUtils version compares lower than it. The exception carries Flyway's version
		// first and the stored version second.
		if (info.pending().length == 0 && latestAvailableVersion != null && currentVersion.compareTo(latestAvailableVersion) == -1) {
			throw new NewerRepositoryException(latestAvailableVersion.toString(), currentVersion.toString());
		}
	}

	/**
	 * Used purely as a check: any driver or connection error propagates, and a successful
	 * connection is shut down at once.
	 */
	public static void testDatabaseConnection(String dbDriver, String dbUrl, String dbUsername, String dbPassword) throws Exception {
		Class.forName(dbDriver);
		Connection con = DriverManager.getConnection(dbUrl, dbUsername, dbPassword);
		con.createStatement().execute("SHUTDOWN");
		con.close();
	}

	public static void testDatabaseConnection(File dbfile) throws Exception {
		testDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:file:" + dbfile.getAbsolutePath(), "sa", "");
	}

	/**
	 * Extracts the backup over the current data files, verifies the result opens, then migrates
	 * it. With a non-null backupFolder, a restore of an older backup therefore also writes an
	 * automatic pre-migration backup.
	 */
	public static void restoreBackup(File backupFile, File repositoryFolder, File backupFolder) throws Exception {
		File dataFolder = new File(repositoryFolder, "data");
		File dbfile = new File(dataFolder, "branolio");
		if (!dataFolder.exists()) {
			if (!dataFolder.mkdirs()) {
				logger2.error("Failed to create directory for '" + dataFolder + "'.");
				throw new Exception("Failed to create directory for '" + dataFolder + "'.");
			}
		}

		String databaseName = "branolio";

		boolean restoredFileProperties = false;
		boolean restoredFileScript = false;
		ZipInputStream zipInput = null;
		FileOutputStream output = null;
		try {
			ZipEntry zipEntry = null;
			zipInput = new ZipInputStream(new FileInputStream(backupFile));
			// Only entries named exactly branolio.properties and branolio.script are extracted, and
			// others are ignored. Files extracted before a failure stay overwritten.
			while ((zipEntry = zipInput.getNextEntry()) != null) {
				String filename = zipEntry.getName();
				File extractedFile = new File(dataFolder, filename);

				// Names are compared exactly, so entries stored under a directory path are
				// ignored.
				if (filename.equals(databaseName + ".properties")) {
					output = new FileOutputStream(extractedFile);
					IOUtils.copy(zipInput, output);
					output.close();
					restoredFileProperties = true;
				} else if (filename.equals(databaseName + ".script")) {
					output = new FileOutputStream(extractedFile);
					IOUtils.copy(zipInput, output);
					output.close();
					restoredFileScript = true;
				}
			}
			zipInput.close();
		} catch (Exception e) {
			logger2.error("Failed to restore backup file " + backupFile + ". Data may be inconsistent. ", e);
			throw new Exception(e);
		} finally {
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(zipInput);
		}

		// Properties are checked first, so a zip holding neither file reports the properties file
		// as missing. In that case the script file may already have been overwritten.
		if (!restoredFileProperties) {
			throw new Exception("Failed to restore backup file " + backupFile + ". Properties file is missing");
		} else if (!restoredFileScript) {
			throw new Exception("Failed to restore backup file " + backupFile + ". Script file is missing");
		}
		logger2.info("Backup restored successfully.");
		testDatabaseConnection(dbfile);
		migrateDatabase(repositoryFolder, backupFolder, "sa", "");
	}

	/**
	 * Uses the inherited backupFolder, so restores through this hook can create automatic backups
	 * before migrating.
	 */
	@Override
	protected void restoreImpl(File inFile, File outFolder) throws Exception {
		restoreBackup(inFile, outFolder, backupFolder);
	}

	@Override
	protected void backupImpl(File folder, File backupFile) throws Exception {
		backupDatabase(folder, backupFile);

	}

	/**
	 * The database should not be written to while this runs, because the files are read directly
	 * from disk.
	 */
	public static void backupDatabase(File repositoryFolder, File backupFile) throws Exception {
		File dataFolder = new File(repositoryFolder, "data");
		File dbfile = new File(dataFolder, "branolio");

		logger2.info("Backing up database to " + backupFile.getAbsolutePath());
		// The files are processed from the last index down, so the .script entry comes before the
		// .properties entry in the zip.
		File files[] = new File[2];
		files[0] = new File(dbfile.getAbsolutePath() + ".properties");
		files[1] = new File(dbfile.getAbsolutePath() + ".script");

		try {
			ZipOutputStream output = new ZipOutputStream(new FileOutputStream(backupFile));
			// Level 9 is the strongest Deflater compression.
			output.setLevel(9);

			byte buffer[] = new byte[BUFFER_SIZE];
			for (int i = files.length - 1; i >= 0; i--) {
				File file = files[i];
				// A missing file gets no entry, and the backup still succeeds with whatever files
				// exist.
				if (file.exists()) {
					output.putNextEntry(new ZipEntry(file.getName()));

					FileInputStream input = new FileInputStream(file);
					int count;
					while ((count = input.read(buffer)) > 0)
						output.write(buffer, 0, count);
					input.close();
				}
				output.closeEntry();
			}

			output.close();

		} catch (Exception ex) {
			logger2.error("Failed create a backup file for the database.", ex);
			throw new Exception(ex);
		}
		logger2.info("Backup finished successfully.");
	}

}
