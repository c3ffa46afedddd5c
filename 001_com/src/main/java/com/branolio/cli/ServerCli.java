/*
 * Runs the server's command-line tasks: it creates a new repository with a first admin, writes
 * option values into AppSettings, restores a backup, adds or updates users after admin login, and
 * starts the server. Options arrive as a map from option name to raw string, and values that are
 * missing or rejected are asked for through ConsolePrompt. The user commands and start() share
 * openRepository. It checks the license, requires an existing database, migrates an older
 * database, copies backup and server settings onto the Repository singleton, and opens it. Once
 * openRepository succeeds, the user commands close the repository before returning, while start()
 * leaves it open for the shutdown hook to close.
 */
package com.branolio.cli;

import com.branolio.Main;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.log.AllLogger;
import com.branolio.common.log.Log4jHelper;
import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.repository.Repository;
import com.branolio.repository.hsqldb.RepositoryHSQLDB;
import com.branolio.repository.hsqldb.migration.MigrationUtils;
import com.branolio.ui.actions.BackupJob;
import com.branolio.ui.invitation.PasswordHasher;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.security.auth.login.AccountLockedException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerCli {
    private static Logger logger = LoggerFactory.getLogger(ServerCli.class);
	
	/**
	 * Takes name, username and email from values or prompts, then hashes the password. It then
	 * creates the database in the configured repository directory, opens it, adds a new Business
	 * and this admin to it, and closes it. Returns false and prints to stderr if hashing or any
	 * repository step fails.
	 */
	public static boolean createRepository(Map<String, String> values) {
		// A single Person is both the first user and the business's administrator, so its role is
		// ADMIN.
		Person firstUserAndBusiness = new Person();
		firstUserAndBusiness.setCreated(new Date());
		firstUserAndBusiness.setRole(PersonRole.ADMIN);
		firstUserAndBusiness.setActive(true);

		String name = values.get("admin-name");
		// Loops until a non-empty value is given; no other check is made on the name or username.
		while (name == null || name.length() == 0) {
			name = ConsolePrompt.askText(I18nSupport.getString("person.name"), "");
		}
		firstUserAndBusiness.setName(name);
		
		String username = values.get("admin-username");
		while (username == null || username.length() == 0) {
			username = ConsolePrompt.askText(I18nSupport.getString("person.username"), "");
		}
		
		firstUserAndBusiness.setUsername(username);
		
		String email = values.get("admin-email");
		// A mapped email that EmailValidator rejects is replaced by prompting until a valid
		// address is entered.
		while (email == null || email.length() == 0 || !EmailValidator.getInstance().isValid(email)) {
			email = ConsolePrompt.askText(I18nSupport.getString("person.email"), "");
		}
		firstUserAndBusiness.setEmail(email);
		
		try {
			// A key that is present is used as given, even when empty; only an absent key leads to
			// a console prompt.
			if (values.containsKey("admin-password")) {
				firstUserAndBusiness.setPassword(PasswordHasher.hashPassword(values.get("admin-password").toCharArray()));
			} else {
				firstUserAndBusiness.setPassword(PasswordHasher.hashPassword(ConsolePrompt.askPassword(I18nSupport.getString("person.password"))));
			}
		} catch (Exception e) {
			System.err.println("Failed to set the password with the following error " + e.getMessage());
			return false;
		}

		try {
			// The settings instance comes from com.branolio.common.settings.AppSettings, while its
			// key constants come from the class of the same name in com.branolio.config.
			File parentDir = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
			Business business = new Business();
			business.setCreated(new Date());

			// create() comes before open(), and the business is added before the person because
			// addPerson takes the business the person joins.
			Repository.getInstance().create(parentDir);
			Repository.getInstance().open(parentDir, null, true);
			Repository.getInstance().getDAOAccess().getBusinessDAO().addBusiness(business);
			Repository.getInstance().getDAOAccess().getPersonDAO().addPerson(business, firstUserAndBusiness);
			Repository.getInstance().close();
		} catch (Exception e) {
			System.err.println("Failed to create a new repository with the following error " + e.getMessage());
			// Also closes on the failure path, whichever step threw.
			Repository.getInstance().close();
			
			return false;
		}
		
		System.out.println("Repository created successfully!");
		
		return true;
	}

	/**
	 * Each key that is present is checked and written to AppSettings, and save() runs once at the
	 * end. For most keys, an invalid value prints a message and exits with status -1 before save()
	 * is reached.
	 */
	public static void applySettings(Map<String, String> values) {
		if (values.containsKey("repository-dir")) {
			String path = values.get("repository-dir");
			File directory = new File(path);
			// The path must exist and be a directory. It is stored as an absolute path, so a
			// relative path resolves against the working directory.
			if (directory.exists() && directory.isDirectory()) {
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.repositoryDir, directory.getAbsolutePath());
			} else {
				System.err.println("The path '" + path + "' for setting 'repository-dir' is not a valid directory.");
				System.exit(-1);
			}
		}

		if (values.containsKey("backup-dir")) {
			String path = values.get("backup-dir");
			File directory = new File(path);
			if (directory.exists() && directory.isDirectory()) {
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.backupDir, directory.getAbsolutePath());
			} else {
				System.err.println("The path '" + path + "' for setting 'backup-dir' is not a valid directory.");
				System.exit(-1);
			}
		}

		if (values.containsKey("server-port")) {
			String rawValue = values.get("server-port");
			try {
				// Text that does not parse as an int, such as "abc", prints a message and exits.
				Integer numberValue = Integer.parseInt(rawValue);
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverPort, numberValue);
			} catch (Exception e) {
				System.err.println("The value '" + rawValue + "' for setting 'server-port' is not a valid number.");
				System.exit(-1);
			}
		}

		if (values.containsKey("server-address")) {
			String value = values.get("server-address");
			// Only the http and https schemes pass, so an address with another scheme, such as
			// ftp, exits.
			UrlValidator urlValidator = new UrlValidator(new String[]{"http", "https"});
			if (urlValidator.isValid(value)) {
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverAddress, value);
			} else {
				System.err.println("The value '" + value + "' for option 'server-address' is not a valid address.");
				System.exit(-1);
			}
		}

		if (values.containsKey("license-email")) {
			String value = values.get("license-email");
			// Stored as given, without validation.
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialEmail, value);
		}
		if (values.containsKey("license-file")) {
			String path = values.get("license-file");
			try {
				// The whole file content, read with the platform default charset, becomes the
				// stored serial number.
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialNumber, FileUtils.readFileToString(new File(path)));
			} catch (Exception e) {
				System.err.println("Failed to read the license key from '" + path + "' with the following error: " + e.getMessage());
				System.exit(-1);
			}
		}
		
		// security
		if (values.containsKey("security-ssl-enabled")) {
			String value = values.get("security-ssl-enabled");
			// Boolean.valueOf is true only for "true", ignoring case; any other text stores false.
			// The same holds for email-notification-saved.
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverSslEnabled, Boolean.valueOf(value));
		}
		if (values.containsKey("security-keystore-file")) {
			String path = values.get("security-keystore-file");
			// The path is not checked for existence; only its absolute form is stored.
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverKeystoreFile, new File(path).getAbsolutePath());
		}
		if (values.containsKey("security-keystore-password")) {
			String rawPassword = values.get("security-keystore-password");
			char[] password = rawPassword.toCharArray();
			// An empty value on the command line is replaced by a console password prompt.
			if (rawPassword.length() == 0) {
				password = ConsolePrompt.askPassword("Enter password for security-keystore-password");
			}
			try {
				// The keystore password is stored only in its CryptoUtil-encrypted form;
				// openRepository later hands this stored string to the Repository.
				String encryptedPassword = CryptoUtil.encrypt(password);
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverKeystorePassword, encryptedPassword);
			} catch (Exception e) {
				System.err.println("Failed to encrypt security-keystore-password: " + e.getMessage());
				System.exit(-1);
			}
			
		}
		
		// SMTP
		if (values.containsKey("email-notification-folder")) {
			String path = values.get("email-notification-folder");
			// Stored as the raw path, without the existence check or absolute conversion used for
			// the other directories.
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationSaveFolder, path);
		}
		if (values.containsKey("email-notification-saved")) {
			String rawValue = values.get("email-notification-saved");
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationSaveEnabled, Boolean.valueOf(rawValue));
		}
		// Any one SMTP key causes the stored account to be loaded, changed and stored again, so
		// fields whose keys are absent keep their earlier values.
		if (values.containsKey("email-notification-address") || values.containsKey("email-notification-smtp-hostname")
					|| values.containsKey("email-notification-smtp-port") || values.containsKey("email-notification-smtp-security")
					|| values.containsKey("email-notification-smtp-authenticated") || values.containsKey("email-notification-smtp-username")
					|| values.containsKey("email-notification-smtp-password")) {
			// Starts from a new SMTPEmailAccount when none is stored yet.
			SMTPEmailAccount account = (SMTPEmailAccount) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverEmailNotificationAccount);
			if (account == null) {
				account = new SMTPEmailAccount();
			}
			
			if (values.containsKey("email-notification-address")) {
				account.setAddress(values.get("email-notification-address"));
			}
			if (values.containsKey("email-notification-smtp-hostname")) {
				account.setHostname(values.get("email-notification-smtp-hostname"));
			}
			if (values.containsKey("email-notification-smtp-port")) {
				String rawValue = values.get("email-notification-smtp-port");
				try {
					account.setPort(Integer.parseInt(rawValue));
				} catch (Exception e) {
					// An invalid port only prints a message: there is no exit, the previous port
					// is kept, and the account is still stored.
					System.err.println("The value '" + rawValue + "' for 'email-notification-smtp-port' is not a valid number.");
				}
			}
			if (values.containsKey("email-notification-smtp-security")) {
				String value = values.get("email-notification-smtp-security");
				// The match is case-sensitive. "SSL" sets only SSL and "STARTTLS" sets only
				// STARTTLS, while any other value turns both off.
				account.setSslEnabled(value.equals("SSL"));
				account.setStartTLSEnabled(value.equals("STARTTLS"));
			}
			// Username and password are read only when this key is given and true; a username or
			// password key given without it is not applied.
			if (values.containsKey("email-notification-smtp-authenticated")) {
				account.setAuthenticated(Boolean.valueOf(values.get("email-notification-smtp-authenticated")));
				if (account.getAuthenticated()) {
					String username = values.get("email-notification-smtp-username");
					if (username != null) {
						account.setUsername(username);
					} else {
						// With a null default, pressing Enter stores a null username.
						account.setUsername(ConsolePrompt.askText("Enter value for email-notification-smtp-username", null));
					}
					
					String password = values.get("email-notification-smtp-password");
					if (password != null) {
						account.setPlainPassword(password.toCharArray());
					} else {
						account.setPlainPassword(ConsolePrompt.askPassword("Enter password for email-notification-smtp-password"));
					}
				}
			}
			
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationAccount, account);
		}
		
		AppSettings.getInstance().save();
		System.out.println("Settings updated successfully!");
	}
	
	/**
	 * Restores the given file into the configured repository directory without checking the
	 * license or opening the repository. A missing file or a failed restore prints a message and
	 * returns.
	 */
	public static void restoreBackup(String path) {
		File backupFile = new File(path);
		if (!backupFile.exists()) {
			System.err.println("The backup file '" + backupFile.getAbsolutePath() + "' doesn't exist.");
			return;
		}
		
		try {
			Repository.getInstance().restore(backupFile, AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir));
		} catch (Exception e) {
			System.err.println(I18nSupport.getStringWithFormat("backup.message.restorefailed", e.getMessage()));
			return;
		}
		System.out.println("Backup restored successfully!");
	}
	
	/**
	 * Asks for admin credentials and authenticates them against the repository directory, then
	 * opens the repository under that admin. If the license has a free seat, it collects the new
	 * user's details and adds the user.
	 */
	public static void addUser(Map<String, String> values) {
		System.out.println("You need to authenticate as an admin user in order to add another user.");
		String adminUsername = ConsolePrompt.askText("Admin username", null);
		char[] adminPassword = ConsolePrompt.askPassword("Admin password");
		File databaseFile = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
		
		try {
			Repository.getInstance().authenticate(databaseFile, adminUsername, adminPassword, true);
		} catch (Exception e) {
			logger.warn(adminUsername + " failed to login.", e);
			// AccountLockedException selects the not-admin message; any other failure selects the
			// failed-login message.
			if (e instanceof AccountLockedException) {
				System.err.println(I18nSupport.getString("person.account.action.login.notadminwarning"));
			} else {
				System.err.println(I18nSupport.getString("person.account.action.login.failedloginwarning"));
			}
			return;
		}
		
		if (!openRepository(adminUsername, false)) {
			return;
		}
		Business business = Repository.getInstance().getData();
		
		try {
			// Any exception in this block, including one from addPerson, is reported with the same
			// license message and falls through to close().
			License license = LicenseParser.readLicense(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber));
			int seats = license.getSeats();
			// With 5 seats and 5 active people no user is added; with 4 active people the method
			// goes on.
			if (business.getPeopleActive().size() < seats) {				
				String name = values.get("name");
				while (name == null || name.length() == 0) {
					name = ConsolePrompt.askText(I18nSupport.getString("person.name"), "");
				}
				
				String username = values.get("username");
				// A username already in use, whether mapped or typed, is reported and asked again.
				while (username == null || username.length() == 0 || (business.getPersonByUsername(username) != null)) {
					if (username != null && business.getPersonByUsername(username) != null) {
						System.err.println("Username '" + username + "' is used by someone else.");
					}
					username = ConsolePrompt.askText(I18nSupport.getString("person.username"), "");
				}
				
				String email = values.get("email");
				// The email must be non-empty, unused by another person, and accepted by
				// EmailValidator.
				while (email == null || email.length() == 0 || (business.getPersonByEmail(email) != null) || !EmailValidator.getInstance().isValid(email)) {
					if (email != null && business.getPersonByEmail(email) != null) {
						System.err.println(I18nSupport.getString("person.message.duplicateemailwarning"));
					}
					email = ConsolePrompt.askText(I18nSupport.getString("person.email"), "");
				}
				
				char[] clearTextPassword = null;
				if (values.containsKey("password")) {
					clearTextPassword = values.get("password").toCharArray();
				}
				
				// Console.readPassword returns null at end of stream, and this loop then prompts
				// again.
				while (clearTextPassword == null) {
					clearTextPassword = ConsolePrompt.askPassword(I18nSupport.getString("person.password"));
				}
				
				PersonRole role = null; 

				if (values.containsKey("role")) {
					try {
						// Role names match enum constant names without regard to case; an unknown
						// name leaves role null so the menu below is shown.
						role = PersonRole.valueOf(values.get("role").toUpperCase());
					} catch (Exception e) {
					}
				}
				
				while (role == null) {
					int result = ConsolePrompt.askChoice(I18nSupport.getString("person.role"), 
							Arrays.asList(I18nSupport.getString("person.role.admin"), I18nSupport.getString("person.role.manager"), 
									I18nSupport.getString("person.role.coworker"), I18nSupport.getString("person.role.individual")), 0);
					// The chosen index is used as an ordinal, so the four labels must stay in the
					// same order as PersonRole's constants. Index 0, the default, is the first
					// constant.
					role = PersonRole.values()[result];
				}
				
				Person person = new Person();
				person.setActive(true);
				person.setName(name);
				person.setUsername(username);
				person.setEmail(email);
				try {
					person.setPassword(PasswordHasher.hashPassword(clearTextPassword));
				} catch (Exception e) {
					logger.warn("Failed to hash password", e);
					System.err.println("Failed to set the password with the following error " + e.getMessage());
					Repository.getInstance().close();
					return;
				}
				person.setRole(role);
				person.setCreated(new Date());
				Repository.getInstance().getDAOAccess().getPersonDAO().addPerson(business, person);
				
				System.out.println("User added successfully!");
			} else {
				System.err.println(I18nSupport.getStringWithFormat("license.registration.userslimitreached", seats));
			}
		} catch (Exception e) {
			System.err.println("Failed to check license key.");
		}
		
		Repository.getInstance().close();
	}
	
	/**
	 * Authenticates an admin and opens the repository as addUser does, then changes the active
	 * flag and role of the person with the given username and persists that person. An unknown
	 * username lists all usernames instead.
	 */
	public static void updateUser(Map<String, String> values) {
		System.out.println("You need to authenticate as an admin user in order to update another user.");
		String adminUsername = ConsolePrompt.askText("Admin username", null);
		char[] adminPassword = ConsolePrompt.askPassword("Admin password");
		File databaseFile = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
		
		try {
			Repository.getInstance().authenticate(databaseFile, adminUsername, adminPassword, true);
		} catch (Exception e) {
			logger.warn(adminUsername + " failed to login.", e);
			if (e instanceof AccountLockedException) {
				System.err.println(I18nSupport.getString("person.account.action.login.notadminwarning"));
			} else {
				System.err.println(I18nSupport.getString("person.account.action.login.failedloginwarning"));
			}
			return;
		}
		
		if (!openRepository(adminUsername, false)) {
			return;
		}
		Business business = Repository.getInstance().getData();
		
		try {
			License license = LicenseParser.readLicense(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber));
			int seats = license.getSeats();
			String username = values.get("username");
			if (username != null && business.getPersonByUsername(username) != null) {				
				Person person = business.getPersonByUsername(username);
				
				if (values.containsKey("active")) {
					boolean active = Boolean.valueOf(values.get("active"));
					// Allowed when the person is already active, when deactivating, or when the
					// active count is below the seat limit. With 3 seats and 3 active people,
					// activating an inactive person returns here without persisting anything,
					// including a role change.
					if (person.getActive() || !active || business.getPeopleActive().size() < seats) {
						person.setActive(active);
						person.setUpdated(new Date());
					} else if (!person.getActive() && active) {
						System.err.println(I18nSupport.getStringWithFormat("license.registration.userslimitreached", seats));
						Repository.getInstance().close();
						return;
					}
				}

				if (values.containsKey("role")) {
					try {
						// An unknown role prints the valid names and continues, so any active
						// change made above is still persisted.
						person.setRole(PersonRole.valueOf(values.get("role").toUpperCase()));
						person.setUpdated(new Date());
					} catch (Exception e) {
						System.err.println("Role '" + values.get("role") + "' is not valid " + Arrays.toString(PersonRole.values()));
					}
				}
				
				// Runs even when neither active nor role was given.
				Repository.getInstance().getDAOAccess().getPersonDAO().persist(person);
				System.out.println("User updated successfully!");
			} else {
				System.err.println("There is no user with the specified username. Please use one of the following usernames:");
				for (Person person : business.getPeople()) {
					System.err.println(person.getUsername());
				}
			}
		} catch (Exception e) {
			System.err.println("Failed to check license key.");
		}
		
		Repository.getInstance().close();
	}
	
	
	/**
	 * Registers the shutdown hook before opening, so the hook also runs if openRepository fails.
	 * It then opens the repository with no username and with the address shown, and starts a
	 * one-off backup.
	 */
	public static void start() {			
		logger.info("Initializing Branolio...");
		
		// Back up (if enabled) and close the repository on exit
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				logger.debug("About to close the database connection.");
				// On exit the optional backup comes first, then close() and the settings save, and
				// Log4jHelper.stop() runs last because the earlier steps still log.
				if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.backupAutosaveExitEnabled)) {
					try {
						Repository.getInstance().backup();
					} catch (Exception e) {
						logger.warn("Failed to backup data on close", e);
					}
				}
				Repository.getInstance().close();
				AppSettings.getInstance().save();
				AllLogger.info("Shutdown completed.");
				Log4jHelper.stop();
			}
		}));
		
		if (!openRepository(null, true)) {
			return;
		}
		
		// Called once after opening; the returned data is not kept here.
		Repository.getInstance().getData();
		
		// backup on startup in a different thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on its own thread, so start() returns without waiting. The new backup
					// is passed to validateBackup, and any failure is only logged.
					Repository.validateBackup(Repository.getInstance().backup());
				} catch (Exception e) {
					logger.warn("Failed to create backup on startup", e);
				}
			}
		}).start();
	}

	/**
	 * Checks the license, then confirms that a database exists and that its migration version is
	 * not newer than the application's. It migrates an older database, copies settings onto the
	 * Repository, and opens it. Returns false with a stderr message at the first step that fails.
	 */
	private static boolean openRepository(String username, boolean showAddress) {
		String email = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialEmail);
		String serialNumber = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);
		Instant applicationDate = Main.APPLICATION_DATE;

		try {
			License license = LicenseParser.readLicense(serialNumber);
			if (license == null) {
				System.err.println("Unable to find a license key.");
				return false;
			} else if (license.isStartOpen()) {
				if (!license.isValidFor(email, Instant.now())) {
					System.err.println("Unable to find a license key.");
					return false;
				} else if (!license.isNotExpiredAt(applicationDate)) {
					System.err.println("This version requires a license key with a valid maintenance plan but yours expired.");
					return false;
				}
			} else if (!license.isValidFor(email, Instant.now())) {
				System.err.println("The trial period has ended.");
				return false;
			}
			
			// A license whose plan is any string other than "2" is refused here.
			if (!license.getPlan().equals("2")) {
				System.err.println("The registered license key is not a valid server license key.");
				return false;
			}
		} catch (Exception e) {
			System.err.println("Failed to check license key.");
			return false;
		}
		
		File databaseFile = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
				
		// Check if there is a database first
		if (!Repository.isDatabaseCreated(databaseFile)) {
			System.err.println("No database found at " + databaseFile);
			return false;
		}
		
		// compare the database migration version with the application's and migrate older databases
		try {
			String databaseVersion = Repository.getInstance().getMigrationVersion(databaseFile);
			String applicationVersion = MigrationUtils.getApplicationMigrationVersion();
			int comparedVersion = MigrationUtils.compareMigrationVersions(databaseVersion, applicationVersion);
			// A result of 1 means the database is newer and is refused, and -1 triggers migration
			// with the backup directory. Any other result opens the database as it is.
			if (comparedVersion == 1) {
				System.err.println(I18nSupport.getStringWithFormat("repository.message.newerdatabasewarning", databaseVersion, applicationVersion));
				return false;
			} else if (comparedVersion == -1) {
				System.err.println(I18nSupport.getString("repository.action.open.status.migrating"));
				
				Repository.getInstance().migrate(databaseFile, AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir));
			}			
		} catch (Exception e) {
			logger.warn("Failed to check database version.", e);
			System.err.println("Failed to start the server with the following error " + e.getMessage());
			
			return false;
		}
		
		// Configuration for backups
		Repository.getInstance().setAutomaticBackupJobClass(BackupJob.class);
		Repository.getInstance().setAutomaticBackupCronExpression(AppSettings.getInstance().getString(com.branolio.config.AppSettings.backupAutosaveRunningPattern));
		Repository.getInstance().setAutomaticBackupCount(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.backupCopiesNumber));
		Repository.getInstance().setAutomaticBackupEnabled(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.backupAutosaveRunningEnabled));
		Repository.getInstance().setBackupFolder(AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir));
		
		Repository.getInstance().setServerSslEnabled(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverSslEnabled));
		Repository.getInstance().setServerKeystoreFile(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverKeystoreFile));
		Repository.getInstance().setServerKeystorePassword(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverKeystorePassword));
		Repository.getInstance().setServerPort(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.serverPort));
		Repository.getInstance().setServerAddress(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverAddress));
		// The server is enabled on every open through this method.
		Repository.getInstance().setServerEnabled(true);
			
		// Set on RepositoryHSQLDB before open().
		RepositoryHSQLDB.setUseMemoryTables(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.hsqldbMemoryTables));
		
		try {
			// username is null when called from start() and is the authenticated admin when called
			// from the user commands. Only start() passes showAddress true, which also prints the
			// address.
			Repository.getInstance().open(databaseFile, username, showAddress);
			if (showAddress) {
				System.out.println("The server is running at " + Repository.getInstance().getServerAddress() + " (press CTRL-C to stop it)");
			}
		} catch (Exception e) {
			logger.error("Failed to open to the database", e);
			System.err.println("Failed to open the database with the following error " + e.getMessage());
			
			return false;
		}

		return true;
	}
}
