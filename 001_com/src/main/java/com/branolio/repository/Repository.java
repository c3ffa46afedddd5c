/*
 * Runs the life cycle of one repository shared by the whole process. The instance is made on first
 * use as a RepositoryHSQLDB, whose hooks (createImpl, openImpl, closeImpl, backupImpl,
 * restoreImpl) do the storage work while this class decides when each runs. open records the
 * folder and user, builds the DAO access and then starts whichever of the REST server, backup
 * scheduler and synchronization scheduler are enabled; close stops them in reverse order before
 * closeImpl and clears that state. Static helpers work on a repository folder on disk without
 * opening it: they check whether the database exists or is in use elsewhere, archive it, or
 * test-restore a backup. Server and scheduler settings can change at any time, and while the
 * repository is open their setters start, stop or restart the matching service at once.
 */
package com.branolio.repository;

import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.system.DesktopHelper;
import com.branolio.data.Business;
import com.branolio.data.JournalChanges;
import com.branolio.data.JournalChangesResult;
import com.branolio.data.Person;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.hsqldb.HSQLDBUtils;
import com.branolio.repository.hsqldb.RepositoryHSQLDB;
import com.branolio.repository.rest.MainComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.restlet.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repository of objects. A repository is a persistant storage such as a local database or a server.
 * The current implementation is based on HSQLDB local database stored on the user's computer.
 */
public abstract class Repository {

    private static Logger logger = LoggerFactory.getLogger(Repository.class.getName());

    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static Repository instance;

    /**
     * True between a successful open and the next close. getPerson and getData return null while
     * it is false, and the service setters check it to decide whether to act immediately or only
     * store the flag.
     */
    protected boolean isOpen;

    /**
     * Folder of the current repository, set by create and open and reset to null by close.
     * backup(File) and the template folder getters resolve against it.
     */
    protected File folder;

    /**
     * Target of backup(String) and the folder that deleteOldBackups prunes. It has to be set
     * through setBackupFolder before either of them runs.
     */
    protected File backupFolder;

    /**
     * Built in open through createDAOAccess and dropped in close.
     */
    protected DAOAccess daoAccess;

    protected String username;

    protected boolean master;

    /**
     * Running REST server, assigned in startRestServer and reset to null after a successful stop.
     */
    protected Component restComponent;

    private boolean serverEnabled;

    protected Repository() {
    }

    public static Repository getInstance() {
        if (instance == null) {
            instance = new RepositoryHSQLDB();
        }
        return instance;
    }

    public DAOAccess getDAOAccess() {
        return daoAccess;
    }

    /**
     * Creates the repository-specific data access object.
     */
    protected abstract DAOAccess createDAOAccess();

    /**
     * Checks a backup and renames it with an ".invalid" suffix if it can't be opened.
     *
     * @return true if the backup could be opened
     */
    public static boolean validateBackup(File backup) {
        // Example: if checkBackup throws for dir/x.fro, the file is renamed to dir/x.fro.invalid
        // and false is returned. The result of renameTo is not checked, so false comes back even
        // if the rename itself does not happen.
        try {
            checkBackup(backup);
            return true;
        } catch (Exception ex) {
            final File invalidbackup = new File(backup.getParentFile(), backup.getName() + ".invalid");
            logger.warn("Invalid backup file " + backup + ". Renamed to " + invalidbackup, ex);
            backup.renameTo(invalidbackup);
            return false;
        }
    }

    /**
     * Test backup by restoring it to a temporary folder and opening the database.
     */
    public static void checkBackup(File backup) throws Exception {
        // The current time in milliseconds keeps the name of each temporary folder distinct.
        // forceMkdir makes sure the folder exists before the restore writes into it, and a failure
        // there is rethrown with the folder named.
        final File tempDir = DesktopHelper.createTempDirectory("fanuriodb-" + System.currentTimeMillis());
        try {
            FileUtils.forceMkdir(tempDir);
        } catch (Exception ex) {
            throw new Exception("Can''t create temporary folder " + tempDir + " to test the backup.", ex);
        }
        // Any failure of the restore or of the connection test becomes one exception naming the
        // backup, which validateBackup turns into the .invalid rename.
        try {
            RepositoryHSQLDB.restoreBackup(backup, tempDir);
            // restoreBackup is expected to lay out data/branolio under the target folder, the same
            // layout the live repository uses.
            final File databaseFolder = new File(tempDir, "/data/branolio");
            HSQLDBUtils.testDatabaseConnection(databaseFolder);
        } catch (Exception ex) {
            throw new Exception("Failed to open backup " + backup, ex);
        } finally {
            // The temporary copy is removed whether or not the test passed. A failed delete is
            // only logged, so it never hides the real result.
            if (!FileUtils.deleteQuietly(tempDir)) {
                logger.warn("Failed to delete the temporary backup folder " + tempDir.getAbsolutePath());
            }
        }
    }

    /**
     * Creates a backup of the database and then renames its data folder.
     *
     * @param userRepositoryFolder the folder of the repository
     * @param backupFolder the folder where the backup is saved
     */
    public static void archiveDatabase(File userRepositoryFolder, File backupFolder) {
        //create backup
        final File backup = new File(backupFolder, "auto " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()) + ".fro");
        // A failed backup is only logged and the data folder is still renamed below, so archiving
        // can go ahead without a fresh copy.
        try {
            RepositoryHSQLDB.backupDatabase(userRepositoryFolder, backup);
        } catch (Exception ex) {
            logger.warn("Failed to backup database before deleting it" + backup, ex);
        }
        //rename database folder
        final File databaseFolder = new File(userRepositoryFolder, "data");
        // Renaming the folder, rather than deleting it, keeps the old data on disk; afterwards
        // data/branolio.script is gone, so isDatabaseCreated returns false.
        final File databaseFolderOld = new File(userRepositoryFolder, "data-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
        // renameTo signals most failures by returning false rather than throwing, so both branches
        // log an error. Neither branch stops the caller, and the data folder may then still be in
        // place.
        try {
            if (!databaseFolder.renameTo(databaseFolderOld)) {
                logger.error("Failed to rename database folder '" + databaseFolder + "' to '" + databaseFolderOld + "'.");
            }
        } catch (Exception ex) {
            logger.error("Failed to rename database folder '" + databaseFolder + "' to '" + databaseFolderOld + "'.", ex);
        }
    }

    public static boolean isDatabaseCreated(File userRepositoryFolder) {
        // The database counts as created only when data/branolio.script exists under the repository
        // folder.
        return new File(userRepositoryFolder, "/data/branolio.script").exists();
    }

    /**
     * The database counts as in use when data holds branolio.lck or branolio.log, unless the first
     * bytes of branolio.access equal this computer's MAC address. In that case it is treated as
     * free. Any error along the way, such as a missing access file, leaves it reported as in use.
     */
    public static boolean isDatabaseAlreadyOpen(File userRepositoryFolder) {
        boolean exists;
        File dataFolder = new File(userRepositoryFolder, "data");
        File lck = new File(dataFolder, "branolio.lck");
        File log = new File(dataFolder, "branolio.log");
        if (lck.exists() || log.exists()) {
            logger.warn("Database is already open: " + lck.getAbsolutePath());
            try {
                byte[] currentMac = DesktopHelper.getMacAddress();
                // Only as many bytes as the current MAC address holds are read and compared from
                // branolio.access.
                byte[] previousMac = new byte[currentMac.length];
                File fAccess = new File(dataFolder, "branolio.access");
                InputStream is = new FileInputStream(fAccess);
                is.read(previousMac);
                is.close();
                if (Arrays.equals(currentMac, previousMac)) {
                    logger.warn("The database is accessed from the same computer.");
                    exists = false; //same MAC address, we can open the database
                } else {
                    logger.warn("The current MAC address is different from the last one used to access the database.");
                    exists = true; //different MAC address
                }
            } catch (Exception ex) {
                logger.warn("Cannot compare MAC addresses", ex);
                exists = true;
            }
        } else {
            exists = false;
        }
        return exists;
    }

    public abstract String getMigrationVersion(File userRepositoryFolder) throws Exception;

    public abstract String getMigrationVersion() throws Exception;

    /**
     * Null when the repository is closed or open was given a null username. Otherwise the person
     * is looked up in the business data by the username recorded at open.
     */
    public Person getPerson() {
        Person result = null;
        if (isOpen) {
            if (username != null) {
                result = getDAOAccess().getBusinessDAO().getBusiness().getPersonByUsername(username);
            }
        }
        return result;
    }

    /**
     * Creates the repository.
     */
    public void create(File folder) throws Exception {
        // folder is set before ensureTemplateFolders runs, so the template folders are created
        // inside the new repository.
        this.folder = folder;
        createImpl(folder);
        ensureTemplateFolders();
    }

    /**
     * Builds a new repository from dataset. Any existing database is archived first. The new one
     * is created and opened as non-master, filled by the synchronizer's init as adminName, and
     * closed again. If init reports errors, the new database is archived as well and the errors
     * are thrown as one message.
     */
    public void create(File userRepositoryFolder, String adminName, JournalChanges dataset, File archiveFolder) throws Exception {
        // If a database already exists, archive it before creating the new one
        if (isDatabaseCreated(userRepositoryFolder)) {
            archiveDatabase(userRepositoryFolder, archiveFolder);
        }
        create(userRepositoryFolder);
        open(userRepositoryFolder, adminName, false);
        logger.debug("Sync: start");
        JournalChangesResult result = getDAOAccess().getJournalChangesSynchronizer().init(adminName, dataset);
        logger.debug("Sync: done");
        // The repository is closed before the error check, so the archive step below renames a
        // folder that is no longer open.
        close();
        if (!result.getErrors().isEmpty()) {
            //validation errors occured
            archiveDatabase(userRepositoryFolder, archiveFolder);
            throw new Exception(result.getErrorsAsString());
        }
    }

    public abstract void authenticate(File userRepositoryFolder, String user, char[] password, boolean override) throws Exception;

    /**
     * Opens the repository.
     */
    public void open(File folder, String username, boolean master) throws Exception {
        // Opening while already open closes the current repository first and stops its services.
        if (isOpen) {
            close();
        }
        this.master = master;
        // openImpl runs before any field changes. If it throws, isOpen stays false and the old
        // username and master flag are kept, except that master has already been replaced.
        openImpl(folder);
        this.folder = folder;
        this.username = username;
        isOpen = true;
        daoAccess = createDAOAccess();
        ensureTemplateFolders();
        // Services start only after folder, username and daoAccess are set. A failure to start one
        // is logged inside its start method and never makes open throw.
        if (automaticBackupEnabled) {
            startBackupScheduler();
        }
        if (serverEnabled) {
            startRestServer();
        }
        if (automaticSynchronizationEnabled) {
            startSynchronizationScheduler();
        }
    }

    /**
     * Does nothing when the repository is not open. Services stop in the reverse of the order open
     * starts them, then closeImpl runs. username and master keep their last values.
     */
    public void close() {
        if (isOpen) {
            if (automaticSynchronizationEnabled) {
                stopSynchronizationScheduler();
            }
            if (serverEnabled) {
                stopRestServer();
            }
            if (automaticBackupEnabled) {
                stopBackupScheduler();
            }
            closeImpl();
            isOpen = false;
            daoAccess = null;
            folder = null;
        }
    }

    public abstract void migrate(File userRepositoryFolder, File archiveFolder) throws Exception;

    /**
     * Each of the eight template folders is created under folder if it is missing. A failed
     * creation is logged, and the loop still tries the rest.
     */
    private void ensureTemplateFolders() {
        List<File> templateFolders = new ArrayList<File>();
        templateFolders.add(getInvoiceTemplatesFolder());
        templateFolders.add(getPaymentTemplatesFolder());
        templateFolders.add(getTasksReportTemplatesFolder());
        templateFolders.add(getExpensesReportTemplatesFolder());
        templateFolders.add(getTripsReportTemplatesFolder());
        templateFolders.add(getProjectsReportTemplatesFolder());
        templateFolders.add(getTimeReportTemplatesFolder());
        templateFolders.add(getSalesReportTemplatesFolder());
        for (File templateFolder : templateFolders) {
            if (!templateFolder.exists()) {
                logger.warn(templateFolder + " doesn't exist and will be created.");
                try {
                    FileUtils.forceMkdir(templateFolder);
                } catch (Exception ex) {
                    logger.error("Failed to create user directory", ex);
                }
            }
        }
    }

    public boolean isMaster() {
        return master;
    }

    /**
     * Empty means getServerAddress builds the address from the local IPv4 address, serverPort and
     * serverSslEnabled.
     */
    private String serverAddress = "";

    private int serverPort = 8111;

    private boolean serverSslEnabled;

    private String serverKeystoreFile = "";

    private String serverKeystorePassword = "";

    public String getServerAddress() {
        if (serverAddress.equals("")) {
            return buildServerAddress(serverPort, serverSslEnabled);
        } else {
            return serverAddress;
        }
    }

    public void setServerAddress(String address) {
        this.serverAddress = address;
    }

    public static String buildServerAddress(int serverPort, boolean serverSslEnabled) {
        String address;
        String hostname = getDefaultHostname();
        if (!serverSslEnabled && serverPort == 80) {
            address = "http://" + hostname + "/";
        } else if (serverSslEnabled && serverPort == 443) {
            address = "https://" + hostname + "/";
        } else {
            String protocol = "http";
            if (serverSslEnabled) {
                protocol = "https";
            }
            address = protocol + "://" + hostname + ":" + serverPort + "/";
        }
        return address;
    }

    /**
     * Falls back to the text unknown when no address can be found, so building a server address
     * never throws.
     */
    public static String getDefaultHostname() {
        String hostname;
        try {
            hostname = getLocalHost().getHostAddress();
        } catch (Exception ex) {
            hostname = "unknown";
        }
        return hostname;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface order. If there is none,
     * InetAddress.getLocalHost is used, which may give a loopback address.
     */
    public static InetAddress getLocalHost() throws Exception {
        // make sure, that the local IP is returned, not localhost
        for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements(); ) {
            NetworkInterface iface = ifaces.nextElement();
            Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
            while (iaddresses.hasMoreElements()) {
                InetAddress iaddress = iaddresses.nextElement();
                if (!iaddress.isLoopbackAddress()) {
                    if (iaddress instanceof Inet4Address) {
                        return iaddress;
                    }
                }
            }
        }
        return InetAddress.getLocalHost();
    }

    /**
     * Only stored. A running REST server keeps its port until it is started again, and the same
     * holds for the SSL and keystore setters.
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    /**
     * Does nothing when the value is unchanged. While open, the server starts or stops
     * immediately. While closed, only the flag changes, and open or close acts on it later.
     */
    public void setServerEnabled(boolean serverEnabled) {
        if (this.serverEnabled == serverEnabled) {
            return;
        }
        if (isOpen) {
            if (serverEnabled) {
                startRestServer();
            } else {
                stopRestServer();
            }
        }
        this.serverEnabled = serverEnabled;
    }

    public boolean isServerEnabled() {
        return this.serverEnabled;
    }

    public void setServerSslEnabled(boolean serverSslEnabled) {
        this.serverSslEnabled = serverSslEnabled;
    }

    public boolean isServerSslEnabled() {
        return this.serverSslEnabled;
    }

    public void setServerKeystoreFile(String serverKeystoreFile) {
        this.serverKeystoreFile = serverKeystoreFile;
    }

    public String getServerKeystoreFile() {
        return this.serverKeystoreFile;
    }

    /**
     * Holds the encrypted text that startRestServer passes through CryptoUtil.decrypt just before
     * it builds the server.
     */
    public void setServerKeystorePassword(String serverKeystorePassword) {
        this.serverKeystorePassword = serverKeystorePassword;
    }

    public String getServerKeystorePassword() {
        return this.serverKeystorePassword;
    }

    /**
     * Any error, including a failure to decrypt the keystore password, is logged and not thrown,
     * so the repository stays open without a server.
     */
    private void startRestServer() {
        try {
            restComponent = new MainComponent(serverPort, serverSslEnabled, serverKeystoreFile, CryptoUtil.decrypt(serverKeystorePassword));
            restComponent.start();
        } catch (Exception ex) {
            logger.warn("Failed to start the REST server", ex);
        }
    }

    private void stopRestServer() {
        try {
            restComponent.stop();
            restComponent = null;
        } catch (Exception ex) {
            logger.warn("Failed to stop the REST server", ex);
        }
    }

    protected abstract void createImpl(File userRepositoryFolder) throws Exception;

    protected abstract void openImpl(File userRepositoryFolder) throws Exception;

    protected abstract void closeImpl();

    /**
     * A restore always acts on a closed repository, and restoring does not reopen it.
     */
    public void restore(File backup, File userRepositoryFolder) throws Exception {
        if (isOpen) {
            close();
        }
        restoreImpl(backup, userRepositoryFolder);
    }

    protected abstract void restoreImpl(File backup, File userRepositoryFolder) throws Exception;

    /**
     * Keeps the maxCount most recently modified .fro files in backupFolder and deletes the rest,
     * manual backups included. Example: with 27 files and maxCount 25, sorting newest first leaves
     * indexes 25 and 26, the two oldest, to delete. Nothing happens if the folder cannot be listed
     * or holds maxCount files or fewer.
     */
    private void deleteOldBackups(final int maxCount) {
        File[] backups = backupFolder.listFiles((java.io.FileFilter) new SuffixFileFilter(".fro"));
        if (backups != null && backups.length > maxCount) {
            Arrays.sort(backups, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = maxCount; i < backups.length; ++i) {
                File backup = backups[i];
                if (!backup.delete()) {
                    logger.info("Failed to delete an old backup copy saved to file " + backup.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The folder is created here if it is missing. A failed mkdirs is only logged, and later
     * backups to it will fail.
     */
    public void setBackupFolder(File backupFolder) {
        this.backupFolder = backupFolder;
        if (!this.backupFolder.exists()) {
            if (!this.backupFolder.mkdirs()) {
                logger.warn("Failed to create backup folder " + this.backupFolder.getAbsolutePath());
            }
        }
    }

    public File getBackupFolder() {
        return backupFolder;
    }

    /**
     * Backups the repository with an automatic name based on the current date.
     */
    public File backup() throws Exception {
        // Gives a name such as "auto yyyy-MM-dd HH-mm-ss", the same pattern archiveDatabase uses;
        // backup(String) then adds .fro.
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return backup("auto " + df.format(date));
    }

    /**
     * Backups the repository with the specified file name without extension in the backup folder.
     */
    public File backup(String fileName) throws Exception {
        File backup = new File(backupFolder, fileName + ".fro");
        backup(backup);
        return backup;
    }

    /**
     * flush runs first so that data still held by the open database is on disk before backupImpl
     * copies folder. This needs an open repository, since close sets folder to null.
     */
    public void backup(File backup) throws Exception {
        flush();
        backupImpl(folder, backup);
    }

    /**
     * Copies a repository folder directly, without flush, for a database that is not open through
     * this instance.
     */
    public void offlineBackup(File userRepositoryFolder, File backup) throws Exception {
        backupImpl(userRepositoryFolder, backup);
    }

    protected abstract void flush();

    protected abstract void backupImpl(File fromFolder, File toFile) throws Exception;

    public abstract boolean hasJournalEntries(File userRepositoryFolder) throws Exception;

    public Business getData() {
        Business business;
        if (isOpen) {
            business = getDAOAccess().getBusinessDAO().getBusiness();
        } else {
            business = null;
        }
        return business;
    }

    private boolean automaticBackupEnabled = false;

    /**
     * Number of .fro files kept whenever the backup scheduler stops.
     */
    private int automaticBackupCount = 25;

    /**
     * A Quartz cron expression. The default fires every day at 12:00.
     */
    private String automaticBackupCronExpression = "0 0 12 * * ?";

    /**
     * Quartz job class the backup trigger runs.
     */
    private Class automaticBackupJobClass;

    private Scheduler backupScheduler;

    public void setAutomaticBackupEnabled(boolean backupEnabled) {
        if (automaticBackupEnabled == backupEnabled) {
            return;
        }
        if (isOpen) {
            if (backupEnabled) {
                startBackupScheduler();
            } else {
                stopBackupScheduler();
            }
        }
        automaticBackupEnabled = backupEnabled;
    }

    public boolean isAutomaticBackupEnabled() {
        return automaticBackupEnabled;
    }

    /**
     * While backups run, a new expression restarts the scheduler so the new timing applies. The
     * restart also prunes old backups through stopBackupScheduler.
     */
    public void setAutomaticBackupCronExpression(String automaticBackupCronExpression) {
        this.automaticBackupCronExpression = automaticBackupCronExpression;
        if (isOpen && automaticBackupEnabled) {
            stopBackupScheduler();
            startBackupScheduler();
        }
    }

    public String getAutomaticBackupCronExpression() {
        return automaticBackupCronExpression;
    }

    public void setAutomaticBackupJobClass(Class automaticBackupJobClass) {
        this.automaticBackupJobClass = automaticBackupJobClass;
        if (isOpen && automaticBackupEnabled) {
            stopBackupScheduler();
            startBackupScheduler();
        }
    }

    public Class getAutomaticBackupJobClass() {
        return this.automaticBackupJobClass;
    }

    public void setAutomaticBackupCount(int automaticBackupCount) {
        this.automaticBackupCount = automaticBackupCount;
    }

    public int getAutomaticBackupCount() {
        return automaticBackupCount;
    }

    /**
     * A new StdSchedulerFactory returns the same default-named scheduler from Quartz's scheduler
     * repository, so backups and synchronization share one scheduler. addJob with replace set to
     * true overwrites a job already stored under databaseBackup. Any failure, such as an invalid
     * cron expression, is logged and leaves backups unscheduled.
     */
    private void startBackupScheduler() {
        try {
            backupScheduler = new StdSchedulerFactory().getScheduler();
            JobDetail jobDetail = new JobDetail("databaseBackup", "DEFAULT", automaticBackupJobClass);
            CronTrigger trigger = new CronTrigger("databaseBackupTrigger", "DEFAULT", "databaseBackup", "DEFAULT", automaticBackupCronExpression);
            backupScheduler.addJob(jobDetail, true);
            backupScheduler.scheduleJob(trigger);
            backupScheduler.start();
        } catch (Exception ex) {
            logger.warn("Failed to start the backup scheduler", ex);
        }
    }

    /**
     * Only this job is removed. The shared scheduler is shut down only when no job is left in
     * group DEFAULT, so a running synchronization job keeps it alive.
     */
    private void stopBackupScheduler() {
        try {
            if (backupScheduler != null) {
                backupScheduler.deleteJob("databaseBackup", "DEFAULT");
                if (backupScheduler.getJobNames("DEFAULT").length == 0) {
                    backupScheduler.shutdown(true);
                }
                backupScheduler = null;
            }
        } catch (Exception ex) {
            logger.error("Failed to stop the backup scheduler", ex);
        }
        // Runs even when no scheduler was started or stopping it failed, so every close and every
        // disable trims the backup folder to automaticBackupCount.
        deleteOldBackups(automaticBackupCount);
    }

    private boolean automaticSynchronizationEnabled = false;

    private String automaticSynchronizationCronExpression = "0 0 12 * * ?";

    private Class automaticSynchronizationJobClass;

    private Scheduler synchronizationScheduler;

    /**
     * Follows the same rule as setAutomaticBackupEnabled: the scheduler is started or stopped
     * immediately only while the repository is open.
     */
    public void setAutomaticSynchronizationEnabled(boolean synchronizationEnabled) {
        if (automaticSynchronizationEnabled == synchronizationEnabled) {
            return;
        }
        if (isOpen) {
            if (synchronizationEnabled) {
                startSynchronizationScheduler();
            } else {
                stopSynchronizationScheduler();
            }
        }
        automaticSynchronizationEnabled = synchronizationEnabled;
    }

    public boolean isAutomaticSynchronizationEnabled() {
        return automaticSynchronizationEnabled;
    }

    public void setAutomaticSynchronizationCronExpression(String automaticSynchronizationCronExpression) {
        this.automaticSynchronizationCronExpression = automaticSynchronizationCronExpression;
        if (isOpen && automaticSynchronizationEnabled) {
            stopSynchronizationScheduler();
            startSynchronizationScheduler();
        }
    }

    public String getAutomaticSynchronizationCronExpression() {
        return automaticSynchronizationCronExpression;
    }

    public void setAutomaticSynchronizationJobClass(Class automaticSynchronizationJobClass) {
        this.automaticSynchronizationJobClass = automaticSynchronizationJobClass;
        if (isOpen && automaticSynchronizationEnabled) {
            stopSynchronizationScheduler();
            startSynchronizationScheduler();
        }
    }

    public Class getAutomaticSynchronizationJobClass() {
        return this.automaticSynchronizationJobClass;
    }

    /**
     * Uses the same shared Quartz scheduler as the backup job, under the job name
     * repositorySynchronization. Failures are logged, not thrown.
     */
    private void startSynchronizationScheduler() {
        try {
            synchronizationScheduler = new StdSchedulerFactory().getScheduler();
            JobDetail jobDetail = new JobDetail("repositorySynchronization", "DEFAULT", automaticSynchronizationJobClass);
            CronTrigger trigger = new CronTrigger("repositorySynchronizationTrigger", "DEFAULT", "repositorySynchronization", "DEFAULT", automaticSynchronizationCronExpression);
            synchronizationScheduler.addJob(jobDetail, true);
            synchronizationScheduler.scheduleJob(trigger);
            synchronizationScheduler.start();
        } catch (Exception ex) {
            logger.warn("Failed to start the synchronization scheduler", ex);
        }
    }

    /**
     * Unlike stopBackupScheduler, no pruning follows here.
     */
    private void stopSynchronizationScheduler() {
        try {
            if (synchronizationScheduler != null) {
                synchronizationScheduler.deleteJob("repositorySynchronization", "DEFAULT");
                if (synchronizationScheduler.getJobNames("DEFAULT").length == 0) {
                    synchronizationScheduler.shutdown(true);
                }
                synchronizationScheduler = null;
            }
        } catch (Exception ex) {
            logger.error("Failed to stop the synchronization scheduler", ex);
        }
    }

    public File getRepositoryFolder() {
        return folder;
    }

    /**
     * The leading slash does not make the path absolute: File joins it under folder. The path is
     * resolved again on every call, so it follows the current folder.
     */
    public File getInvoiceTemplatesFolder() {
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
