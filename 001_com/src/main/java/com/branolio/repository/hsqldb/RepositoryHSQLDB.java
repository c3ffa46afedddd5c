/*
 * Manages an HSQLDB file database kept in a repository folder's data directory. It creates the
 * database from bundled property and script resources, opens it through HibernateUtil, checks user
 * credentials, migrates the schema with Flyway, and zips or unzips the database files for backup
 * and restore. Several entry points first detect the older HSQLDB file format, convert it in place
 * and try a zip backup, where a failed backup is only logged. Methods that open their own JDBC
 * connection end it with SHUTDOWN, so HSQLDB releases the files before anything else opens them.
 * flush, closeImpl and the no-argument getMigrationVersion use the shared session that openImpl
 * sets up through HibernateUtil.init.
 */
package com.branolio.repository.hsqldb;

import com.branolio.common.system.DesktopHelper;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.hibernate.DAOAccessHibernate;
import com.branolio.repository.dao.hibernate.HibernateHistoryLogger;
import com.branolio.repository.dao.hibernate.HibernateUtil;
import com.branolio.repository.dao.hibernate.SyncEntryDAOHibernate;
import com.branolio.repository.hsqldb.migration.MigrationUtils;
import com.branolio.ui.invitation.PasswordHasher;
import com.branolio.util.TemplateMigration;
import com.googlecode.flyway.core.Flyway;
import com.googlecode.flyway.core.api.MigrationInfoService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.security.auth.login.AccountLockedException;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HSQLDB-backed repository. Every database lives in data/branolio.* under the repository folder and
 * is opened with the same fixed credentials.
 */
public class RepositoryHSQLDB extends Repository {
    
    /**
     * Static so that the static backupDatabase and restoreBackup methods can log through it as
     * well.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(RepositoryHSQLDB.class.getName());

    /**
     * Chunk size in bytes used when backupDatabase streams each database file into the zip.
     */
    private static final int BUFFER_SIZE = 512;

    /**
     * Classpath mapping files handed to HibernateUtil.init in createImpl and openImpl.
     */
    private List<String> hbmResources;

    /**
     * Static, so one setting covers every instance; openImpl reads it and passes it to
     * HSQLDBUtils.setTablesType before Hibernate connects. The default is false.
     */
    private static boolean useMemoryTables = false;

    public RepositoryHSQLDB() {
	// Delegates with the full mapping list built by getHbmResources.
	this(getHbmResources());
    }

    public RepositoryHSQLDB(List<String> hbmResources) {
	this.hbmResources = hbmResources;
    }

    /**
     * Builds a new list on every call, so a caller can add or drop entries without affecting other
     * instances. Entries reach Hibernate in this order.
     */
    public static List<String> getHbmResources() {
	List<String> hibernateResources = new ArrayList<String>();

	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Business.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Person.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/PersonInvitation.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Client.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/RecurringInvoice.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/RecurringInvoiceItem.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Invoice.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Item.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/CatalogItem.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Payment.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Product.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Project.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/ProjectMembership.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Task.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/TaskAssignment.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/TaskCategory.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Tax.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/TaxGroup.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/TimeEntry.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Expense.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/ExpenseCategory.hbm.xml");
	hibernateResources.add("com/branolio/repository/dao/hibernate/Trip.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/TripRate.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/Deposit.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/JournalEntry.hbm.xml");
	hibernateResources
		.add("com/branolio/repository/dao/hibernate/SyncEntry.hbm.xml");

	return hibernateResources;
    }

    /**
     * Takes effect only on a later openImpl, because that is where the table type is applied to
     * the stored database.
     */
    public static void setUseMemoryTables(boolean useMemory) {
	RepositoryHSQLDB.useMemoryTables = useMemory;
    }

    public static boolean isUseMemoryTables() {
	return useMemoryTables;
    }

    @Override
    protected DAOAccess createDAOAccess() {
	// master is an inherited field passed straight to the Hibernate DAO factory.
	DAOAccess dAOAccess = new DAOAccessHibernate(master);

	// The journal change files go in the same data folder as the database files. The cast below
	// expects DAOAccessHibernate to return a SyncEntryDAOHibernate; any other type would throw
	// ClassCastException.
	File dataFolder = new File(getRepositoryFolder(), "data");
	((SyncEntryDAOHibernate) dAOAccess.getSyncEntryDAO())
		.setJournalChangesFolder(dataFolder);

	return dAOAccess;
    }

    /**
     * Reads the schema version without Hibernate. Flyway's current version is used when Flyway has
     * recorded one; otherwise MigrationUtils derives the version from the database itself.
     */
    @Override
    public String getMigrationVersion(File selectedRepositoryFolder)
	    throws Exception {
	File dataFolder = new File(selectedRepositoryFolder, "data");
	File databaseFile = new File(dataFolder, "branolio");

	// The conversion must happen before any driver connection opens the files. The backup is taken
	// afterwards, so the zip holds the converted files.
	if (HSQLDBUtils.isVersion18(databaseFile)) {
	    // Upgrade to HSQLDB 2.3.3
	    HSQLDBUtils.convertVersion18ToVersion20(databaseFile);
	    try {
		// backupFolder is inherited. The fixed name means each later format upgrade overwrites the
		// same zip.
		File backupFile = new File(backupFolder,
			"auto - upgrade from HSQLDB 1.8.0 to HSQLDB 2.3.3.zip");
		backupDatabase(selectedRepositoryFolder, backupFile);
	    } catch (Exception e) {
		LOGGER.warn("Failed to backup the database after upgrading from HSQLDB 1.8.0 to HSQLDB 2.3.3", e);
	    }
	}

	// shutdown=true makes HSQLDB close the database when its last connection closes, on top of the
	// explicit SHUTDOWN below.
	String jdbcUrl = "jdbc:hsqldb:file:" + databaseFile.getAbsolutePath()
		+ ";shutdown=true";
	String username = "sa";
	String password = "";

	DataSource ds = HSQLDBUtils.createHsqlDataSource(jdbcUrl, username,
		password);
	Connection connection = ds.getConnection();

	String migrationVersion = "";
	try {
	Flyway flyway = new Flyway();

	flyway.setDataSource(ds);
	flyway.setLocations(MigrationUtils.class.getPackage().getName());
	// repair runs before info so that failed entries in Flyway's metadata table do not distort the
	// reported current version.
	flyway.repair();

	Map<String, String> placeholders = null;

	MigrationInfoService migrationInfoService = flyway.info();

	// current() is null when Flyway has nothing applied, for example on a database whose schema
	// predates Flyway.
	if (migrationInfoService.current() != null) {
	    migrationVersion = migrationInfoService.current().getVersion()
		    .toString();
	} else {
	    migrationVersion = MigrationUtils.getMigrationVersion(connection);
	}

	} finally {
	// Runs even when Flyway throws, so the files are released before the exception reaches the
	// caller.
	connection.createStatement().execute("SHUTDOWN");
	connection.close();
	}

	return migrationVersion;
    }

    @Override
    public String getMigrationVersion() throws Exception {

	// Uses the session opened by openImpl instead of a private connection, so no SHUTDOWN is
	// issued here.
	Connection connection = HibernateUtil.currentSession().connection();

	String migrationVersion = MigrationUtils.getMigrationVersion(connection);

	// Only the session is closed; the session factory stays open.
	HibernateUtil.closeSession();

	return migrationVersion;
    }

    @Override
    protected void flush() {
	Connection connection = HibernateUtil.currentSession().connection();

	try {
	    // CHECKPOINT DEFRAG writes pending changes to the files and compacts them. A failure is
	    // only logged, and the session is still closed afterwards.
	    connection.createStatement().execute("CHECKPOINT DEFRAG");
	} catch (Exception e) {
	    LOGGER.warn("Failed to execute checkpoint. Some data may have not been flushed to the database.", e);
	}

	HibernateUtil.closeSession();
    }

    @Override
    protected void closeImpl() {
	// The audit appender is closed first so that the audit log file is released before the
	// database shuts down.
	org.apache.log4j.Logger auditLogger = LogManager.getLogger(HibernateHistoryLogger.class);
	if (auditLogger.getAppender("audit") != null) {
	    auditLogger.getAppender("audit").close();
	}
	Connection connection = HibernateUtil.currentSession().connection();

	try {
	    // SHUTDOWN runs before the session and factory close, because it needs the session's live
	    // connection.
	    connection.createStatement().execute("SHUTDOWN");
	} catch (Exception e) {
	    LOGGER.error("Failed shutdown Hypersonic", e);
	}
	HibernateUtil.closeSession();
	HibernateUtil.closeSessionFactory();

	// delete access file
	try {
	    // Deleting the access file written by openImpl comes last, after the database is closed.
	    // The path uses the inherited folder field rather than a parameter.
	    FileUtils.forceDelete(new File(folder.getAbsolutePath()
		    + "/data/branolio.access"));
	} catch (Exception e) {
	    LOGGER.warn("Cannot delete access file", e);
	}
    }

    @Override
    protected void createImpl(File selectedRepositoryFolder) throws Exception {
	// create default repository
	File dataFolder = new File(selectedRepositoryFolder, "data");
	File databaseFile = new File(dataFolder, "branolio");
	File propertyFile = new File(databaseFile.getAbsolutePath()
		+ ".properties");
	File dataFile = new File(databaseFile.getAbsolutePath()
		+ ".script");

	// Directory creation is attempted only when the folder is missing, and a failure stops the
	// method before any file is written.
	if (!dataFolder.exists()) {
	    if (!dataFolder.mkdirs()) {
		LOGGER.error("Failed to create directory for '" + dataFolder + "'.");
		throw new Exception("Failed to create directory for '" + dataFolder + "'.");
	    }
	}

	try {
	    // A missing resource yields a null stream. IOUtils.copy then throws, and that exception is
	    // rethrown with the file name.
	    InputStream is = URLClassLoader.getSystemResourceAsStream("com/branolio/repository/hsqldb/hsqldb.properties");

	    OutputStream os = new FileOutputStream(propertyFile);
	    IOUtils.copy(is, os);
	    is.close();
	    os.close();
	} catch (Exception e) {
	    LOGGER.error("Failed to copy database file " + propertyFile.getName()
		    + " from jar.", e);
	    throw new Exception("Failed to copy database file " + propertyFile.getName()
		    + " from jar.", e);
	}

	try {
	    InputStream is = URLClassLoader.getSystemResourceAsStream("com/branolio/repository/hsqldb/hsqldb.script");

	    OutputStream os = new FileOutputStream(dataFile);
	    IOUtils.copy(is, os);
	    is.close();
	    os.close();
	} catch (Exception e) {
	    LOGGER.error("Failed to copy database file " + dataFile.getName()
		    + " from jar.", e);
	    throw new Exception("Failed to copy database file " + dataFile.getName()
		    + " from jar.", e);
	}

	// This URL has no shutdown=true, so the explicit SHUTDOWN below is what closes the database.
	String jdbcDriverClassName = HSQLDBUtils.getJDBCDriverClassName();
	String jdbcUrl = "jdbc:hsqldb:file:" + databaseFile.getAbsolutePath();
	String username = "sa";
	String password = "";

	// Passes true and no audit log file here, where openImpl passes false and an audit log file.
	HibernateUtil.init(jdbcDriverClassName, jdbcUrl, username, password,
		hbmResources, true, null);

	Connection connection = HibernateUtil.currentSession().connection();

	try {
	    connection.createStatement().execute("SHUTDOWN");
	} catch (Exception e) {
	    LOGGER.error("Failed shutdown Hypersonic", e);
	}
	HibernateUtil.closeSession();
	// Closing the factory after SHUTDOWN leaves no Hibernate state behind for openImpl to trip
	// over.
	HibernateUtil.closeSessionFactory();
    }

    @Override
    protected void openImpl(File selectedRepositoryFolder) throws Exception {
	// Opening a repository without created database files fails at once with the folder in the
	// message.
	if (isDatabaseCreated(selectedRepositoryFolder)) {
	    File dataFolder = new File(selectedRepositoryFolder, "data");
	    File databaseFile = new File(dataFolder, "branolio");

	    if (HSQLDBUtils.isVersion18(databaseFile)) {
		// Upgrade to HSQLDB 2.3.3
		HSQLDBUtils.convertVersion18ToVersion20(databaseFile);
		try {
		    File backupFile = new File(backupFolder,
			    "auto - upgrade from HSQLDB 1.8.0 to HSQLDB 2.3.3.zip");
		    backupDatabase(selectedRepositoryFolder, backupFile);
		} catch (Exception e) {
		    LOGGER.warn("Failed to backup the database after upgrading from HSQLDB 1.8.0 to HSQLDB 2.3.3", e);
		}
	    }

	    // Applied before HibernateUtil.init, because it changes the stored table type that HSQLDB
	    // reads when it opens the files.
	    HSQLDBUtils.setTablesType(databaseFile, useMemoryTables);

	    String jdbcDriverClassName = HSQLDBUtils.getJDBCDriverClassName();
	    String jdbcUrl = "jdbc:hsqldb:file:"
		    + databaseFile.getAbsolutePath();
	    String username = "sa";
	    String password = "";
	    // The audit log sits next to the database files, named after the database file with a
	    // -audit.log suffix.
	    File auditLogFile = new File(databaseFile.getAbsolutePath()
	    	    + "-audit.log");

	    HibernateUtil.init(jdbcDriverClassName, jdbcUrl, username, password,
		    hbmResources, false, auditLogFile);

	    // The access file holds the raw bytes from DesktopHelper.getMacAddress, overwriting any
	    // earlier copy. closeImpl deletes it.
	    byte[] address = DesktopHelper.getMacAddress();
	    File accessFile = new File(databaseFile.getAbsolutePath() + ".access");
	    OutputStream os = new FileOutputStream(accessFile);
	    os.write(address);
	    os.close();

	    // This connection belongs to the Hibernate session and stays open. A 100 ms write delay
	    // means committed changes reach disk within about that time. A failure is only logged.
	    Connection connection = HibernateUtil.currentSession().connection();
	    try {
		connection.createStatement().execute(
			"SET FILES WRITE DELAY 100 MILLIS");
	    } catch (Exception e) {
		LOGGER.warn(
			"Failed to set write delay to 100 milliseconds", e);
	    }
	} else {
	    throw new Exception("No database could be found in repository "
		    + selectedRepositoryFolder);
	}
    }

    @Override
    public void migrate(File selectedRepositoryFolder, File backupFolder)
	    throws Exception {
	File dataFolder = new File(selectedRepositoryFolder, "data");
	File databaseFile = new File(dataFolder, "branolio");

	if (HSQLDBUtils.isVersion18(databaseFile)) {
	    // Upgrade to HSQLDB 2.3.3
	    HSQLDBUtils.convertVersion18ToVersion20(databaseFile);
	    try {
		File backupFile = new File(backupFolder,
			"auto - upgrade from HSQLDB 1.8.0 to HSQLDB 2.3.3.zip");
		backupDatabase(selectedRepositoryFolder, backupFile);
	    } catch (Exception e) {
		LOGGER.warn("Failed to backup the database after upgrading from HSQLDB 1.8.0 to HSQLDB 2.3.3", e);
	    }
	}

	String jdbcUrl = "jdbc:hsqldb:file:" + databaseFile.getAbsolutePath()
		+ ";shutdown=true";
	String username = "sa";
	String password = "";

	DataSource ds = HSQLDBUtils.createHsqlDataSource(jdbcUrl, username,
		password);
	Connection connection = ds.getConnection();

	try {
	String migrationVersion = MigrationUtils.getMigrationVersion(connection);

	// Currency.getInstance throws IllegalArgumentException when the default locale's country is
	// not a supported ISO 3166 code, which aborts the migration. For a US locale the placeholder
	// "currency" becomes "USD".
	Currency currency = Currency.getInstance(Locale.getDefault());
	Map<String, String> placeholders = new HashMap<String, String>();
	placeholders.put("currency", currency.getCurrencyCode());

	Flyway flyway = new Flyway();
	flyway.setPlaceholders(placeholders);
	flyway.setDataSource(ds);
	flyway.setLocations(MigrationUtils.class.getPackage().getName());
	// With initOnMigrate, a database that has no Flyway metadata is stamped at the version
	// MigrationUtils read. Only newer scripts then run: a database reading "2.6" gets only
	// migrations above 2.6.
	flyway.setInitVersion(migrationVersion);
	flyway.setInitOnMigrate(true);
	flyway.repair();

	MigrationInfoService migrationInfoService = flyway.info();

	// Backups happen only when there is work to do and a folder was given. Both files come from
	// backupDatabase, so the .fro and .zip hold the same entries.
	if (migrationInfoService.pending().length > 0 && backupFolder != null) {
	    // Backup before migrating

	    try {

		// The pattern uses hyphens instead of colons because the result goes into a file name.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

		String backupFileNameBase = "auto - version "
			+ migrationVersion + " - " + df.format(new Date());
		File backupFileProprietary = new File(backupFolder,
			backupFileNameBase + ".fro");
		backupDatabase(selectedRepositoryFolder, backupFileProprietary);
		File backupFile = new File(backupFolder,
			backupFileNameBase + ".zip");
		backupDatabase(selectedRepositoryFolder, backupFile);
	    } catch (Exception e) {
		LOGGER.warn("Failed to backup the database before migrating it to the latest version", e);
	    }
	}

	// Only 2.x versions outside the 2.7 line get their invoice templates migrated: "2.6.1"
	// qualifies, while "2.7.0" and "3.0" do not. The check runs before flyway.migrate, against the
	// old version string.
	if (migrationInfoService.pending().length > 0
		&& migrationVersion.startsWith("2.")
		&& !migrationVersion.startsWith("2.7")) {
	    File templatesFolder = new File(selectedRepositoryFolder,
		    "/templates/invoices");
	    TemplateMigration.migrateTemplates26(templatesFolder);
	}

	// init records the baseline explicitly when Flyway has no current version yet.
	if (migrationInfoService.current() == null) {
	    flyway.init();
	}

	try {
	    flyway.migrate();

	} catch (Exception e) {
	    // Any migration failure is rewrapped as a plain Exception. The finally block still shuts
	    // the database down.
	    throw new Exception(e);
	}
	} finally {
	    // SHUTDOWN runs even when a step above fails so that the database files are released before the
	    // exception reaches the caller.
	    connection.createStatement().execute("SHUTDOWN");
	    connection.close();
	}
    }

    @Override
    public void authenticate(File selectedRepositoryFolder, String username,
	    char[] password, boolean requireAdmin) throws Exception {
	String databaseName = "branolio";

	File dataFolder = new File(selectedRepositoryFolder, "data");
	File databaseFile = new File(dataFolder, databaseName);

	if (Repository.isDatabaseCreated(selectedRepositoryFolder)) {
	    if (HSQLDBUtils.isVersion18(databaseFile)) {
		// Upgrade to HSQLDB 2.3.3
		HSQLDBUtils.convertVersion18ToVersion20(databaseFile);
		try {
		    File backupFile = new File(backupFolder,
			    "auto - upgrade from HSQLDB 1.8.0 to HSQLDB 2.3.3.zip");
		    backupDatabase(selectedRepositoryFolder, backupFile);
		} catch (Exception e) {
		    LOGGER.warn("Failed to backup the database after upgrading from HSQLDB 1.8.0 to HSQLDB 2.3.3", e);
		}
	    }

	    String jdbcDriverClassName = HSQLDBUtils.getJDBCDriverClassName();
	    String jdbcUrl = "jdbc:hsqldb:file:"
		    + databaseFile.getAbsolutePath();
	    String user = "sa";
	    String hsqlPassword = "";

	    Class.forName(jdbcDriverClassName);
	    Connection connection = DriverManager.getConnection(jdbcUrl, user,
		    hsqlPassword);

	    boolean loggedIn = false;
	    // admin starts true so that requireAdmin passes when there is no person table, no admin
	    // column or no matching row. In the last case loggedIn stays false, so the credential
	    // error is still raised.
	    boolean admin = true;

	    try {
	    boolean personTableDefined = MigrationUtils.isTableDefined(
		    connection, "person");

	    // A schema without a person table accepts only the admin username paired with the built-in
	    // password literal.
	    if (!personTableDefined) {
		loggedIn = username.equals("admin")
			&& Arrays.equals(password, "".toCharArray());
	    } else {
		// Older schemas lack the admin column, and then every matching user counts as an admin.
		boolean adminColumnDefined = MigrationUtils
			.isColumnDefinedInTable(connection, "admin", "person");
		PreparedStatement statement = connection
			.prepareStatement("SELECT * FROM person WHERE username = ? AND active=TRUE");
		statement.setString(1, username);
		ResultSet resultSet = statement.executeQuery();
		// Every active row with this username is read. Login succeeds if any row's stored hash
		// verifies, and admin ends up reflecting the last row read.
		while (resultSet.next()) {
		    String encryptedPassword = resultSet.getString("password");
		    admin = adminColumnDefined ? resultSet.getBoolean("admin")
			    : true;
		    if (PasswordHasher.verifyPassword(password, encryptedPassword)) {
			loggedIn = true;
		    }
		}
	    }

	    } finally {
	    connection.createStatement().execute("SHUTDOWN");
	    connection.close();
	    }

	    // This check runs before the password check, so under requireAdmin a non-admin account
	    // gets AccountLockedException even when its password is wrong.
	    if (requireAdmin && !admin) {
		throw new AccountLockedException(
			"User must have admin rights to log in.");
	    }

	    if (!loggedIn) {
		throw new Exception("Username and password don't match.");
	    }

	} else {
	    throw new Exception("No database could be found in repository "
		    + selectedRepositoryFolder);
	}
    }

    /**
     * Replaces the database files in the data folder with the entries of a zip made by
     * backupDatabase, then opens the result as a check. Properties and script entries must be
     * present; data and backup entries are optional.
     */
    public static void restoreBackup(File backupFile,
	    File selectedRepositoryFolder) throws Exception {
	File dataFolder = new File(selectedRepositoryFolder, "data");

	File databaseFile = new File(dataFolder, "branolio");

	if (!dataFolder.exists()) {
	    if (!dataFolder.mkdirs()) {
		LOGGER.error("Failed to create directory for '" + dataFolder + "'.");
		throw new Exception("Failed to create directory for '" + dataFolder + "'.");
	    }
	}

	final String databaseName = "branolio";

	// prepare backup of database files so they can be restored
	// if restoring the backup files fails
	File script = new File(dataFolder, databaseName + ".script");
	File property = new File(dataFolder, databaseName + ".properties");
	File data = new File(dataFolder, databaseName + ".data");
	File backup = new File(dataFolder, databaseName + ".backup");

	// A single timestamp is taken so that all renamed files from one restore share the same
	// prefix.
	long currentTimeMillis = System.currentTimeMillis();
	File[] files = new File[] { script, property, data, backup };

	// Existing database files are renamed with one shared millisecond prefix, e.g. branolio.script
	// becomes <millis>.branolio.script.bak, so a failed restore can be undone by hand and the
	// extracted files never overwrite them.
	for (File file : files) {
	    if (file.exists()) {
		file.renameTo(new File(file.getParentFile(), currentTimeMillis
			+ "." + file.getName() + ".bak"));
	    }
	}

	boolean propertyFileFound = false;
	boolean scriptFileFound = false;
	// Tri-state flags: null means the entry was absent from the zip, which is allowed. false means
	// writing started but did not finish, and true means the file was written.
	Boolean dataFileFound = null;
	Boolean backupFileFound = null;

	// restore the database files from the backup file
	ZipInputStream zis = null;
	OutputStream os = null;
	try {
	    zis = new ZipInputStream(new FileInputStream(
		    backupFile));
	    ZipEntry ze;
	    while ((ze = zis.getNextEntry()) != null) {
		String fileName = ze.getName();
		// Only the four known entry names are written below; any other entry in the zip is skipped
		// and never becomes a file.
		File newFile = new File(dataFolder, fileName);

		if (fileName.equals(databaseName
			+ ".properties")) {
		    os = new FileOutputStream(newFile);
		    IOUtils.copy(zis, os);
		    os.close();
		    propertyFileFound = true;
		} else if (fileName.equals(databaseName
			+ ".script")) {
		    os = new FileOutputStream(newFile);
		    IOUtils.copy(zis, os);
		    os.close();
		    scriptFileFound = true;
		} else if (fileName.equals(databaseName + ".data")) {
		    dataFileFound = false;
		    os = new FileOutputStream(newFile);
		    IOUtils.copy(zis, os);
		    os.close();
		    dataFileFound = true;
		} else if (fileName.equals(databaseName + ".backup")) {
		    backupFileFound = false;
		    os = new FileOutputStream(newFile);
		    IOUtils.copy(zis, os);
		    os.close();
		    backupFileFound = true;
		}
	    }
	    zis.close();

	} catch (Exception e) {
	    LOGGER.error("Failed to restore backup file " + backupFile
		    + ". Data may be inconsistent. ", e);
	    throw new Exception(e);
	} finally {
	    IOUtils.closeQuietly(os);
	    IOUtils.closeQuietly(zis);
	}

	// These checks run only after extraction succeeded. The old files stay renamed with the .bak
	// suffix either way.
	if (!propertyFileFound) {
	    throw new Exception("Failed to restore backup file " + backupFile
		    + ". Properties file is missing");
	}

	if (!scriptFileFound) {
	    throw new Exception("Failed to restore backup file " + backupFile
		    + ". Script file is missing");
	}

	if (dataFileFound != null && !dataFileFound) {
	    throw new Exception("Failed to restore backup file " + backupFile
		    + ". Data file is missing");
	}

	if (backupFileFound != null && !backupFileFound) {
	    throw new Exception("Failed to restore backup file " + backupFile
		    + ". Backup file is missing");
	}

	LOGGER.info("Backup restored successfully.");

	// Opening the restored files here turns a corrupt backup into an exception for the caller.
	HSQLDBUtils.testDatabaseConnection(databaseFile);
    }

    @Override
    protected void restoreImpl(File backupFile, File selectedRepositoryFolder)
	    throws Exception {
	// Delegates to the static method, which is also callable without an instance.
	restoreBackup(backupFile, selectedRepositoryFolder);
    }

    @Override
    protected void backupImpl(File selectedRepositoryFolder, File backupFile)
	    throws Exception {
	// Delegates to the static backupDatabase.
	backupDatabase(selectedRepositoryFolder, backupFile);
    }

    public static void backupDatabase(File selectedRepositoryFolder,
	    File backupFile) throws Exception {
	File dataFolder = new File(selectedRepositoryFolder, "data");
	File databaseFile = new File(dataFolder, "branolio");

	LOGGER.info("Backing up database to " + backupFile.getAbsolutePath());

	File property = new File(databaseFile.getAbsolutePath()
		+ ".properties");
	File script = new File(databaseFile.getAbsolutePath()
		+ ".script");
	File data = new File(databaseFile.getAbsolutePath() + ".data");
	File backup = new File(databaseFile.getAbsolutePath() + ".backup");

	ZipOutputStream zipfile = null;
	FileInputStream fis = null;
	try {
	    zipfile = new ZipOutputStream(new FileOutputStream(
		    backupFile));
	    zipfile.setLevel(Deflater.BEST_COMPRESSION);
	    byte[] buf = new byte[BUFFER_SIZE];
	    int n;

	    // Counting down from 3 adds entries in the order backup, data, script, properties. A file
	    // that does not exist is skipped without error.
	    for (int i = 3; i >= 0; i--) {
		File f = null;
		switch (i) {
		case 0:
		    f = property;
		    break;
		case 1:
		    f = script;
		    break;
		case 2:
		    f = data;
		    break;
		case 3:
		    f = backup;
		    break;
		}

		if (f.exists()) {

		    zipfile.putNextEntry(new ZipEntry(f.getName()));
		    fis = new FileInputStream(f);

		    // read returns -1 at end of file, so the loop stops there. Each chunk is at most
		    // BUFFER_SIZE bytes.
		    while ((n = fis.read(buf)) > 0) {
			zipfile.write(buf, 0, n);
		    }

		    fis.close();
		    zipfile.closeEntry();
		}

	    }

	    // Closing the zip writes its central directory. Without this call the file would not be a
	    // readable archive.
	    zipfile.close();
	} catch (Exception e) {
	    LOGGER.error("Failed create a backup file for the database.", e);
	    throw new Exception(e);
	} finally {
	    IOUtils.closeQuietly(fis);
	    IOUtils.closeQuietly(zipfile);
	}

	LOGGER.info("Backup finished successfully.");
    }

    @Override
    public boolean hasJournalEntries(File selectedRepositoryFolder)
	    throws Exception {
	File dataFolder = new File(selectedRepositoryFolder, "data");
	File databaseFile = new File(dataFolder, "branolio");

	if (Repository.isDatabaseCreated(selectedRepositoryFolder)) {
	    if (HSQLDBUtils.isVersion18(databaseFile)) {
		// Upgrade to HSQLDB 2.3.3
		HSQLDBUtils.convertVersion18ToVersion20(databaseFile);
		try {
		    File backupFile = new File(backupFolder,
			    "auto - upgrade from HSQLDB 1.8.0 to HSQLDB 2.3.3.zip");
		    backupDatabase(selectedRepositoryFolder, backupFile);
		} catch (Exception e) {
		    LOGGER.warn("Failed to backup the database after upgrading from HSQLDB 1.8.0 to HSQLDB 2.3.3", e);
		}
	    }

	    String jdbcDriverClassName = HSQLDBUtils.getJDBCDriverClassName();
	    String jdbcUrl = "jdbc:hsqldb:file:"
		    + databaseFile.getAbsolutePath();
	    String user = "sa";
	    String hsqlPassword = "";

	    Class.forName(jdbcDriverClassName);
	    Connection connection = DriverManager.getConnection(jdbcUrl, user,
		    hsqlPassword);

	    ResultSet resultSet = connection.createStatement().executeQuery(
		    "select * from journalentry");
	    // Only the first row is fetched, which is enough to decide emptiness.
	    boolean hasJournalEntries = resultSet.next();

	    // SHUTDOWN releases the files before the result is returned, so a later open is not
	    // blocked.
	    connection.createStatement().execute("SHUTDOWN");
	    connection.close();

	    return hasJournalEntries;

	} else {
	    throw new Exception("No database could be found in repository "
		    + selectedRepositoryFolder);
	}
    }
}
