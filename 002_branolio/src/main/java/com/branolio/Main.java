/*
 * Starts the application either as a desktop UI or, when a command-line option selects it, through
 * ServerCli to run the server or one repository, user or settings command. main parses the options
 * and then runs the setup steps in a fixed order: initLogging, which assigns the shared log field
 * the other methods write to; a JUnique lock; initSettings, which loads and migrates the
 * properties file and pushes values into other subsystems; and initLocalization. The UI path also
 * applies money and path system properties and configures libraries, then runs initLookAndFeel and
 * startUI on the Swing event thread. startUI shows the main window and uses a SwingWorker to
 * settle the run mode before it starts the setup wizard or upgrade notice, the session monitor,
 * update checks and a daemon background thread. The static flags startMinimized and singleInstance
 * are set while the options are parsed and read later by these steps.
 */
package com.branolio;

import static com.branolio.config.AppSettings.*;

import com.branolio.actions.ActionIds;
import com.branolio.cli.ServerCli;
import com.branolio.common.settings.events.SettingChangeEvent;
import com.branolio.common.settings.events.SettingChangeListener;
import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.email.MailAuthType;
import com.branolio.common.email.OAuth2EmailProvider;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.LocaleSettings;
import com.branolio.common.log.AllLogger;
import com.branolio.common.money.Money;
import com.branolio.common.security.TrustStore;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.Setting;
import com.branolio.common.settings.converter.XStreamConverter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.skin.SkinSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopHelper;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.common.system.session.SessionMonitor;
import com.branolio.data.DateRange;
import com.branolio.data.PasswordResetTokenRepository;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.rest.IPFilter;
import com.branolio.repository.rest.ServerClient;
import com.branolio.shortcut.converter.DateRangeConverter;
import com.branolio.shortcut.converter.NumberIdConverter;
import com.branolio.shortcut.converter.ResourceConverter;
import com.branolio.shortcut.converter.RunModeConverter;
import com.branolio.shortcut.converter.StringConverter;
import com.branolio.shortcut.converter.SystemIdConverter;
import com.branolio.shortcut.converter.WindowActionConverter;
import com.branolio.ui.MainWindow;
import com.branolio.ui.RunMode;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.setup.SetupWizard;
import com.branolio.ui.timeentry.AddTimeMethod;
import com.branolio.util.ApplicationLifecycle;
import com.branolio.util.AutoUpdater;
import com.branolio.util.LibraryConfigurator;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.lookandfeel.LafDescriptor;
import com.branolio.util.lookandfeel.LookAndFeelManager;
import com.branolio.util.lookandfeel.ThemeManager;
import com.branolio.util.lookandfeel.ThemeManager.ThemeMode;
import com.branolio.util.swing.LabeledPanels;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;
import it.sauronsoftware.junique.MessageHandler;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.restlet.engine.Engine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * The application's main class.
 */
public final class Main {

	/**
	 * The application Logger.
	 */
	private static Logger log;

	/**
	 * Application name, version, date, icon and colours.
	 */
	public static final Image APPLICATION_ICON = Toolkit.getDefaultToolkit().getImage(
			URLClassLoader.getSystemResource("com/branolio/ui/images/branolio-logo-64.png"));
	public static final String APPLICATION_NAME = "Branolio";
	public static final String APPLICATION_SHORT_NAME = "branolio";
	public static final String APPLICATION_VERSION = "4.0-beta4";
	/**
	 * Built from local midnight in the JVM's default time zone, so the resulting Instant differs
	 * between machines in different zones.
	 */
	public static final Instant APPLICATION_DATE = ZonedDateTime.of(2024, 4, 1, 0, 0, 0, 0, ZoneId.systemDefault()).toInstant();
	public static final Color APPLICATION_COLOR1 = new Color(153, 170, 102);
	public static final Color APPLICATION_COLOR2 = new Color(255, 155, 0);

	/**
	 * The singleton instance.
	 */
	private static Main instance;
	
	/**
	 * Flag to start the application minimized.
	 */
	private static boolean startMinimized = false;
	
	/**
	 * Defaults to true on every platform except Mac OS X. The -singleinstance option can only
	 * switch it on, never off, and it is only read on the UI path of main.
	 */
	private static boolean singleInstance = !SystemUtils.IS_OS_MAC_OSX;

	/**
	 * The singleton constructor.
	 */
	private Main() {
		// not publicly instantiable
	}

	/**
	 * Returns the singleton instance. Creates it if necessary.
	 * 
	 * @return a <code>Main</code> object
	 */
	public static Main getInstance() {
		// Created lazily on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new Main();
		}
		return instance;
	}

	/**
	 * Determines if a new version was installed at startup.
	 * 
	 * @return a boolean
	 */
	public static boolean isNewVersion() {
		// compare the app version with the properties version
		String appVersion = Main.APPLICATION_VERSION;
		// The setting's built-in default, as opposed to the value stored in the settings file.
		String defaultVersion = (String) applicationVersion.getValue();
		String propsVersion = AppSettings.getInstance().getString(applicationVersion);
		// True only when the stored version differs from both the setting's default and the
		// running version. A stored "3.5" against a running "4.0-beta4" counts as an upgrade,
		// unless "3.5" is also the default. The result stays true on every start until startUI
		// stores the current version.
		return !propsVersion.equals(defaultVersion) && !propsVersion.equals(appVersion);
	}

	// refactor: move this in the UI package
	/**
	 * Configures the "run on startup" settings.
	 */
	public static void configureRunOnStartup() {
		// Only Windows gets a startup shortcut; on other platforms the runOnStartup setting has no
		// effect here.
		if (DesktopHelper.isWindows()) {
			AppSettings.getInstance().addListener(new SettingChangeListener() {
				@Override
				public void settingChanged(SettingChangeEvent evt) {
					// The listener receives every setting change, so it filters for runOnStartup
					// and ignores the rest.
					if (evt.getSetting().equals(runOnStartup)) {
						Boolean value = (Boolean) evt.getNewValue();
						try {
							DesktopHelper.setStartupShortcut(value, APPLICATION_NAME);
						} catch (Exception e) {
							log.warn("", e);
						}
					}
				}
			});
			// set initial value
			try {
				// The listener only reacts to later changes, so the shortcut is synchronised once
				// here with the current value. A failure is logged and startup goes on.
				DesktopHelper.setStartupShortcut(AppSettings.getInstance().getBoolean(runOnStartup), APPLICATION_NAME);
			} catch (Exception e) {
				log.warn("", e);
			}
		}
	}

	// refactor: move this in the UI package
	/**
	 * Starts the application UI.
	 */
    public static void startUI() {
        // Called from main through SwingUtilities.invokeLater, so it runs on the event thread
        // after initLookAndFeel has set the look and feel.
        log.info("Initializing Branolio...");

        // show the application window
        final MainWindow mainWindow = new MainWindow();
        // The main window is registered under the secondary toolbar key and made current, so the
        // WindowManager calls that follow act on this window.
        WindowManager.getInstance().register(ToolbarActions.secondary, mainWindow);
        WindowManager.getInstance().setCurrentKey(ToolbarActions.secondary);

        // Closing the window triggers the application exit action.
        WindowManager.getInstance().setCloseHandler(ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT)); // exit

        WindowManager.getInstance().bringToFront();
        AllLogger.info("Window is now visible");

        // The system tray icon, its menu and tooltip are installed by the main window (setupTrayIcon).

        // check the server address and configure the application mode
        mainWindow.showStatusMessage(I18nSupport.getString("application.message.starting"));
        // The server probe can block on the network, so it runs in doInBackground off the event
        // thread; done() runs back on the event thread once the probe has finished.
        new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // A CLIENT run mode is kept as it is; any other mode is recomputed on each start.
                if (!((RunMode) AppSettings.getInstance().getRawValue(applicationMode)).equals(RunMode.CLIENT)) {
                    boolean repository = false;
                    try {
                        // Any failure, such as a malformed serverAddress or an unreachable host,
                        // is swallowed and leaves repository false, which selects STANDALONE
                        // below.
                        repository = ServerClient.canConnect(new URL(AppSettings.getInstance().getString(serverAddress)));
                    } catch (Exception e) {
                        // ignored
                    }
                    // For example, a STANDALONE setting whose server answers becomes SERVER, and a
                    // SERVER setting whose server is down becomes STANDALONE.
                    AppSettings.getInstance().setValue(applicationMode, repository ? RunMode.SERVER : RunMode.STANDALONE);
                }
                return null;
            }

            @Override
            protected void done() {
                // A settings file that was never marked initialized, and whose repository folder
                // does not already hold a database (see initSettings), sends the user through the
                // setup wizard. startupCompleted is then not called here.
                if (!AppSettings.getInstance().getBoolean(initialized)) {
                    SetupWizard.runWizard();
                } else {
                    // When the user upgrades Branolio, display a message.
                    if (isNewVersion()) {
                        AllLogger.info("Upgrading to version " + APPLICATION_VERSION);
                        // check if the user should be informed about the new features
                        if (JOptionPane.showConfirmDialog(WindowManager.getInstance().getCurrentFrame(),
                                I18nSupport.getStringWithFormat("application.message.upgrade", new Object[] { APPLICATION_VERSION }),
                                I18nSupport.getString("help.action.whatsnew"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            // Runs the what's-new action only when the user answers Yes. The
                            // version is stored either way, so the prompt appears once per
                            // upgrade.
                            ActionManager.getInstance().getAction(ActionIds.HELP_WHATSNEW).actionPerformed(null); // whats-new
                        }
                        // store the properties version
                        AppSettings.getInstance().setValue(applicationVersion, APPLICATION_VERSION);
                    }
                    // Reached only for an already initialized installation, after any upgrade
                    // prompt.
                    mainWindow.startupCompleted();
                }

                // The session monitor ends the session on logoff and lets Exit stop the application.
                SessionMonitor.getInstance().setSessionId(APPLICATION_NAME);
                // The session monitor, the run-on-startup shortcut, the update schedule and the
                // background thread are set up on both branches above, so they are in place even
                // while the setup wizard is showing.
                SessionMonitor.getInstance().setListener(new ApplicationLifecycle());
                SessionMonitor.getInstance().start();

                // start the application minimized if requested
                Main.configureRunOnStartup();
                // Set by the -startup option in main; the window is iconified only after it has
                // been shown and brought to front.
                if (Main.startMinimized) {
                    WindowManager.getInstance().onIconified();
                }

                // check for updates
                AutoUpdater.scheduleAutoUpdate();

                // start the background thread that performs additional operations
                Main.startBackgroundThread();
            }
        }.execute();
    }

	/**
	 * Initializes logging.
	 */
	private static void initLogging() {
		// The logs folder must exist before log.home points at it; if creating it fails, the stack
		// trace goes to stderr, because the logger does not exist yet.
		if (!SystemUtilities.getUserLogsDirectory().exists()) {
			try {
				FileUtils.forceMkdir(SystemUtilities.getUserLogsDirectory());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		// Set before the logger is created at the end of this method, so any logging configuration
		// that reads log.home sees this folder.
		System.setProperty("log.home", SystemUtilities.getUserLogsDirectory().toString());
		// log uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// Uses the log field, which is only assigned further down, so an uncaught
				// exception raised before that point would reach this handler while log is still
				// null.
				log.error("Exception in thread \"" + t.getName() + "\"", e);
			}
		});
		// The JUL reset comes after Restlet's log setup and before the SLF4J bridge is installed.
		// Reversed, the reset would remove the bridge handler from the root logger and JUL output
		// would be lost.
		Engine.configureLog();
		LogManager.getLogManager().reset(); // remove the default logging handler
		SLF4JBridgeHandler.install(); // direct all logging (through JUL) to SLF4J
		// Every other method logs through this field, so main calls initLogging before anything
		// else on each path.
		log = LoggerFactory.getLogger(Main.class.getName());
		AllLogger.info("Starting up " + Main.APPLICATION_NAME + " " + Main.APPLICATION_VERSION + "...");
	}

	/**
	 * Initializes the system properties used by various systems.
	 */
	private static void applySystemProperties() {
		// Both paths are published as system properties for code elsewhere that reads
		// app.data.home and app.settings.home.
		System.setProperty("app.data.home", SystemUtilities.getUserDataDirectory().getAbsolutePath());
		System.setProperty("app.settings.home", SystemUtilities.getUserSettingsDirectory().getAbsolutePath());

		// The Money default is only replaced when the stored currency differs from the setting's
		// default. An invalid code makes Currency.getInstance throw IllegalArgumentException,
		// which main does not catch.
		String currencyCode = AppSettings.getInstance().getString(currency);
		if (!currency.getValue().equals(currencyCode)) {
			Money.setDefaultCurrency(Currency.getInstance(currencyCode));
		}

		// byteValue keeps only the low eight bits, so a stored value of 300 would become 44;
		// values from 0 to 127 pass unchanged.
		Integer minimumFractionDigits = (Integer) AppSettings.getInstance().getRawValue(moneyMinimumFractionDigits);
		if (!moneyMinimumFractionDigits.getValue().equals(minimumFractionDigits)) {
			Money.setDefaultMinimumFractionDigits(minimumFractionDigits.byteValue());
		}

		// Same rule as the minimum: the Money default is only changed when the setting differs
		// from its built-in default.
		Integer maximumFractionDigits = (Integer) AppSettings.getInstance().getRawValue(moneyMaximumFractionDigits);
		if (!moneyMaximumFractionDigits.getValue().equals(maximumFractionDigits)) {
			Money.setDefaultMaximumFractionDigits(maximumFractionDigits.byteValue());
		}
	}
	
	/**
	 * Builds the command line parameters.
	 * 
	 * @return an <code>Options</code> object
	 */
	private static Options buildOptions() {
		// Options built with option(...) have a short name only (-h, -startup, -datapath,
		// -singleinstance). The ones built with longOpt(...) are long names, and -h also has
		// --help.
		Option helpOption = 
				Option.builder().option("h").longOpt("help").desc("print this help message and exit").build();
		Option startOption =
				Option.builder().option("startup").desc("start the application minimized (no splash screen)").build();
		Option dataPathOption =
				Option.builder().option("datapath").hasArg().argName("path") 
					.desc("path to the folder where the application keeps its data, settings, logs and temporary files").build();
		Option singleInstanceOption =
				Option.builder().option("singleinstance").desc("force single instance of the application on OS X (by default, this is true on other platforms)").build();
		
		// A setting option with hasArg takes one value, a comma-separated key=value list that
		// parseSettingsUpdates turns into a map.
		Option serverModeOption = 
				Option.builder().longOpt("server").desc("start in server mode").build();
		Option setupOption = 
				Option.builder().longOpt("settings-update").hasArg().argName("settings").desc("update one or more settings (e.g. server-port=8111)").build();
		Option backupOption = 
				Option.builder().longOpt("repository-restore").hasArg().argName("path").desc("restore the specified backup file to the current repository and exit").build();
		Option repositoryOption = 
				Option.builder().longOpt("repository-create").hasArg().argName("settings").desc("create a new repository and exit (e.g. admin-name=Admin,admin-username=admin,admin-email=admin@acme.com)").build();
		Option addUserOption = 
				Option.builder().longOpt("user-add").hasArg().argName("settings").desc("add a new user and exit (e.g. name=User,username=user,email=user@acme.com,role=ADMIN|MANAGER|COWORKER|INDIVIDUAL)").build();
		Option updateUserOption = 
				Option.builder().longOpt("user-update").hasArg().argName("settings").desc("update a user identified by username and exit (e.g. username=user,email=user@acme.com,role=ADMIN|MANAGER|COWORKER|INDIVIDUAL,active=false)").build();
		
		// Every option must be added to Options so the parser accepts it; the group below adds
		// exclusivity on top of that.
		Options options = new Options();
		options.addOption(helpOption);			// -help
		options.addOption(dataPathOption);		// -datapath  path
		options.addOption(startOption);			// -startup
		options.addOption(singleInstanceOption); // -singleinstance
		options.addOption(serverModeOption); 	// -server
		options.addOption(setupOption);  		// -settings-update
		options.addOption(backupOption); 		// -repository-restore
		options.addOption(repositoryOption);	// -repository-create
		options.addOption(addUserOption);	// -user-add
		options.addOption(updateUserOption);	// -user-update
		
		// Options in an OptionGroup are mutually exclusive. Passing two of them, for example
		// --server together with --user-add or -h, makes parse throw a ParseException, which main
		// reports before exiting with -1.
		OptionGroup noGuiOptions = new OptionGroup();
		noGuiOptions.addOption(helpOption);		// -help
		noGuiOptions.addOption(serverModeOption); // -server
		noGuiOptions.addOption(setupOption);     	// -settings-update
		noGuiOptions.addOption(backupOption);    // -repository-restore
		noGuiOptions.addOption(repositoryOption); // -repository-create
		noGuiOptions.addOption(addUserOption); // -user-add
		noGuiOptions.addOption(updateUserOption); // -user-update
		// -startup, -datapath and -singleinstance stay outside the group, so they can be combined
		// with any of these options.
		options.addOptionGroup(noGuiOptions);
		
		return options;
	}
	
	/**
	 * Ensures a single instance of the application is run unless application unique lock is overridden.
	 */
	private static void acquireUiLock() {
		try {
			// The lock ID is the class name, the same ID acquireServerLock uses, so a running UI
			// blocks the command-line modes and a running server blocks a UI started with the
			// lock.
			JUnique.acquireLock(Main.class.getName(), new MessageHandler() {
				public String handle(String message) {
					// Runs inside the instance that already holds the lock, when a second launch
					// sends "Show"; any other message is answered with "Unknown".
					if ("Show".equals(message)) {
						ActionManager.getInstance().getAction(ActionIds.WINDOW_SHOW).actionPerformed(null); // show the window
						return "OK";
					} else {
						return "Unknown";
					}
				}
			});
		} catch (AlreadyLockedException e) {
			AllLogger.info("Branolio is already running. Switching to the current instance. Message: " + e.getMessage());
			// Asks the running instance to show its window, logs its reply, and then ends this
			// launch with status 1.
			String jUniqueResult = JUnique.sendMessage(Main.class.getName(), "Show");
			log.debug("JUnique result: " + jUniqueResult);
			// Exits before initSettings, so the second launch never touches the settings file.
			System.exit(1);
		}
	}
	
	/**
	 * Ensures that only one instance of the server is run.
	 */
	private static void acquireServerLock() {
		try {
			// Uses the same lock ID as the UI, so these modes refuse to start while either a
			// server or a locked UI instance is running. The handler answers every message with an
			// empty string.
			JUnique.acquireLock(Main.class.getName(), new MessageHandler() {
				public String handle(String message) {
					return "";
				}
			});
		} catch (AlreadyLockedException e1) {
			// Printed to stderr rather than logged, because this is a command-line run; the
			// process ends with status 1.
			System.err.println("The server is running. Please close it to run other actions.");
			System.exit(1);
		}
	}

	/**
	 * Initializes the application settings.
	 */
	private static void initSettings() {
		// Settings must be registered before load() so that values in the file can be matched to
		// known settings.
		AppSettings.getInstance().registerAll(allSettings);
		
		AppSettings.getInstance().registerAll(startSettings);
		
		// Each value type is given its converter before load(). The two List-related entries and
		// OAuth2EmailProvider use the XStream-based converter with the listed classes.
		AppSettings.getInstance().setConverter(RunMode.class, new RunModeConverter());
		AppSettings.getInstance().setConverter(CloseMode.class, new WindowActionConverter());
		AppSettings.getInstance().setConverter(AddTimeMethod.class, new ResourceConverter());
		AppSettings.getInstance().setConverter(HotkeyBindings.class, new SystemIdConverter());
        AppSettings.getInstance().setConverter(FilterConfiguration.class, new StringConverter());
        AppSettings.getInstance().setConverter(Filter2.class, new NumberIdConverter());
		AppSettings.getInstance().setConverter(DateRange.class, new DateRangeConverter());
		AppSettings.getInstance().setConverter(SMTPEmailAccount.class, new XStreamConverter());
		AppSettings.getInstance().setConverter(MailAuthType.class, new XStreamConverter());
		AppSettings.getInstance().setConverter(OAuth2EmailProvider.class, new XStreamConverter(Arrays.asList(new Class[] { OAuth2EmailProvider.class })));
		AppSettings.getInstance().setConverter(List.class, new XStreamConverter(Arrays.asList(new Class[] { UserRepositorySettings.class })));

		// load settings from disk
		File propsFile = new File(SystemUtilities.getUserSettingsDirectory(),  APPLICATION_SHORT_NAME + ".properties");
		// The settings file is <settings directory>/<short name>.properties, which -datapath can
		// move.
		AppSettings.getInstance().setFile(propsFile);
		AppSettings.getInstance().load();

		// migrate older settings
		if (propsFile.exists()) {
			// The file is read a second time as raw Properties, so that old keys and formats can
			// be seen directly. Any exception aborts the rest of the migration, but the settings
			// already loaded stay in effect.
			try {
				Properties props = new Properties();
				FileInputStream in = new FileInputStream(propsFile);
				props.load(in);
				in.close();

				// import format change
				String timeEntryCSVFormatsString = props.getProperty("timesheet.import.formats");
				// The legacy format is recognised by the old class name inside the stored JSON.
				if (timeEntryCSVFormatsString != null && timeEntryCSVFormatsString.contains("com.branolio.ui.thirdparty.timesheet.TimeEntryCSVFormat")) {
					List<CSVFormat> csvFormats = parseLegacyTimeEntryFormats(timeEntryCSVFormatsString);
					AppSettings.getInstance().setValue(timesheetImportFormats, csvFormats);
				}
                // Both checks test the same string, so if both matched, the result of this second
                // one would be the value stored.
                if (timeEntryCSVFormatsString != null && timeEntryCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(timeEntryCSVFormatsString);
                    AppSettings.getInstance().setValue(timesheetImportFormats, csvFormats);
                }
                String projectCSVFormatsString = props.getProperty("clients.import.formats");
                if (projectCSVFormatsString != null && projectCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(projectCSVFormatsString);
                    AppSettings.getInstance().setValue(clientsImportFormats, csvFormats);
                }
                String expenseCSVFormatsString = props.getProperty("expenses.import.formats");
                if (expenseCSVFormatsString != null && expenseCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(expenseCSVFormatsString);
                    AppSettings.getInstance().setValue(expensesImportFormats, csvFormats);
                }
                String tripCSVFormatsString = props.getProperty("trips.import.formats");
                if (tripCSVFormatsString != null && tripCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(tripCSVFormatsString);
                    AppSettings.getInstance().setValue(tripsImportFormats, csvFormats);
                }
                
                // migrate old column settings: some columns were renamed
				migrateColumnSettings(props);
				
				// migrate database directory
				if (props.containsKey("database.dir")) {
					File dataDir = new File(props.get("database.dir").toString());
					// The data folder is the parent of the old database folder, so
					// /home/u/branolio/db gives /home/u/branolio. A relative path with one component
					// has no parent; the exception then lands in the catch below and skips the
					// rest of the migration.
					AppSettings.getInstance().setValue(repositoryDir, dataDir.getParentFile().getAbsolutePath());
				}

				// Read after the database.dir migration, so the templates below are copied into
				// the data folder just derived from it.
				File dataFolder = AppSettings.getInstance().getFileValue(repositoryDir);
				
				// migrate templates
				if (props.containsKey("invoice.template.dir")) {
					File oldInvoiceTemplateFolder = new File(props.get("invoice.template.dir").toString());
					File newInvoiceTemplateFolder = new File(dataFolder, "/templates/invoices");
					// Templates are copied, not moved, and skipped when the old folder is already
					// the new one. An IOException from copyDirectory ends the migration through
					// the catch below.
					if (!oldInvoiceTemplateFolder.equals(newInvoiceTemplateFolder)) {
						FileUtils.copyDirectory(oldInvoiceTemplateFolder, newInvoiceTemplateFolder);
					}
				}
				if (props.containsKey("payment.template.dir")) {
					File oldPaymentTemplateFolder = new File(props.get("payment.template.dir").toString());
					File newPaymentTemplateFolder = new File(dataFolder, "/templates/payments");
					if (!oldPaymentTemplateFolder.equals(newPaymentTemplateFolder)) {
						FileUtils.copyDirectory(oldPaymentTemplateFolder, newPaymentTemplateFolder);
					}
				}
				if (props.containsKey("time.report.template.dir")) {
					File oldReportTemplateFolder = new File(props.get("time.report.template.dir").toString());
					File newReportTemplateFolder = new File(dataFolder, "/templates/time_reports");
					if (!oldReportTemplateFolder.equals(newReportTemplateFolder)) {
						FileUtils.copyDirectory(oldReportTemplateFolder, newReportTemplateFolder);
					}
				}
				if (props.containsKey("tasks.report.template.dir")) {
					File oldReportTemplateFolder = new File(props.get("tasks.report.template.dir").toString());
					File newReportTemplateFolder = new File(dataFolder, "/templates/tasks_reports");
					if (!oldReportTemplateFolder.equals(newReportTemplateFolder)) {
						FileUtils.copyDirectory(oldReportTemplateFolder, newReportTemplateFolder);
					}
				}
				if (props.containsKey("sales.report.template.dir")) {
					File oldReportTemplateFolder = new File(props.get("sales.report.template.dir").toString());
					File newReportTemplateFolder = new File(dataFolder, "/templates/sales_reports");
					if (!oldReportTemplateFolder.equals(newReportTemplateFolder)) {
						FileUtils.copyDirectory(oldReportTemplateFolder, newReportTemplateFolder);
					}
				}
			} catch (Exception e) {
				// The message says the file failed to open, but it covers any failure in the
				// migration steps above.
				log.warn("Failed to open the settings file to migrate older settings", e);
			}
		}

		// automatically complete the setup if the database is already initialized
		if (!AppSettings.getInstance().getBoolean(initialized) && Repository.isDatabaseCreated(AppSettings.getInstance().getFileValue(repositoryDir))) {
			// An existing database in the repository folder marks the installation as initialized,
			// so startUI skips the setup wizard.
			AppSettings.getInstance().setValue(initialized, true);
		}

		// configure the web server
		Repository.getInstance().setServerPort(AppSettings.getInstance().getInt(serverPort));

		// tokens' lifetime
		PasswordResetTokenRepository.setTokenLifetime(AppSettings.getInstance().getInt(serverPasswordResetTokenLifetimeMinutes));

		// configure the default trust store
		TrustStore.setFolder(new File(SystemUtilities.getUserDataDirectory(), "certs"));
		TrustStore.setPassword("changeit".toCharArray());

		// the client's servers and accounts, as the sync and change-address dialogs save them
		UserRepositorySettings.setUserRepositorySettingsList(new ArrayList<UserRepositorySettings>((List<UserRepositorySettings>) AppSettings.getInstance().getRawValue(userRepositories)));

		// Both the on/off flag and the trusted address list come from the settings and are pushed
		// into the static IPFilter state.
		IPFilter.setEnabled(AppSettings.getInstance().getBoolean(serverTrustedIpsEnabled));
		IPFilter.setTrustedIPs((List<String>) AppSettings.getInstance().getRawValue(serverTrustedIps));
		
		// migrate old grouping format
		String oldGroupingFormat = AppSettings.getInstance().getString(itemGrouping);
		// A grouping that still names item.date or item.catalogItem is reset to its default rather
		// than rewritten.
		if (oldGroupingFormat.indexOf("item.date") != -1 || oldGroupingFormat.indexOf("item.catalogItem") != -1) {
			AppSettings.getInstance().resetValue(itemGrouping);
		}

		// configure the locale
		LocaleSettings.apply(LocaleSettings.parse(AppSettings.getInstance().getString(regionalSettings)));

		// configure the skin
		SkinSupport.setSkin(AppSettings.getInstance().getString(skin));

		// configure the start of day
		DateRanges.setDayStart(LocalTime.parse(AppSettings.getInstance().getString(startOfDay)));
		
		// make a backup copy of the settings file when upgrading
		if (isNewVersion()) {
			// The command-line modes call initSettings but never startUI, which is where the
			// version gets stored, so each such run makes another backup while the stored and
			// running versions differ.
			String propsVersion = AppSettings.getInstance().getString(applicationVersion);
			// Keeps the pre-upgrade settings beside the file, named like
			// branolio.properties-3.5-1712000000000. This runs before VERSION is updated, so
			// propsVersion is still the old version.
			File backupPropsFile = new File(propsFile.getParentFile(), propsFile.getName() + "-" + propsVersion + "-" + System.currentTimeMillis());
			try {
				FileUtils.copyFile(propsFile, backupPropsFile);
			} catch (Exception e) {
				// Only the file names are logged, without the exception.
				log.warn("Failed to make a backup copy " + backupPropsFile + " for the settings file " + propsFile);
			}
		}
	}

	/**
	 * Migrate old column settings.
	 * 
	 * @param props the properties loaded from the settings file
	 */
	private static void migrateColumnSettings(Properties props) {
        // renamed some columns
        if (props.containsKey("ui.projects.columns.settings")) {
    	    // The replacements are literal (String.replace), so "project.billabletotal" becomes
    	    // "project.uninvoicedtotal" wherever it appears. The setting is only written when at
    	    // least one old name is present.
    	    String projectColumnsSettings = props.getProperty("ui.projects.columns.settings");
    	    if (projectColumnsSettings.contains("project.status.finished") || projectColumnsSettings.contains("project.billabletotal") || projectColumnsSettings.contains("project.billedtotal")) {
    	        projectColumnsSettings = projectColumnsSettings.replace("project.status.finished", "project.status");
    	        projectColumnsSettings = projectColumnsSettings.replace("project.billabletotal", "project.uninvoicedtotal");
    	        projectColumnsSettings = projectColumnsSettings.replace("project.billedtotal", "project.invoicedtotal");
    	        AppSettings.getInstance().setValue(projectsColumnsSettings, projectColumnsSettings);
    	    }
        }
        if (props.containsKey("ui.tasks.columns.settings")) {
    	    String taskColumnsSettings = props.getProperty("ui.tasks.columns.settings");
            // Only the two total columns trigger the rewrite, but once triggered the time and
            // quantity names are renamed too. A string holding only "task.billabletime" is left as
            // it is.
            if (taskColumnsSettings.contains("task.billabletotal") || taskColumnsSettings.contains("task.billedtotal")) {
                taskColumnsSettings = taskColumnsSettings.replace("task.billabletime", "task.uninvoicedtime");
                taskColumnsSettings = taskColumnsSettings.replace("task.billedtime", "task.invoicedtime");
                taskColumnsSettings = taskColumnsSettings.replace("task.billablequantity", "task.uninvoicedquantity");
                taskColumnsSettings = taskColumnsSettings.replace("task.billedquantity", "task.invoicedquantity");
             
                taskColumnsSettings = taskColumnsSettings.replace("task.billabletotal", "task.uninvoicedtotal");
                taskColumnsSettings = taskColumnsSettings.replace("task.billedtotal", "task.invoicedtotal");
                AppSettings.getInstance().setValue(tasksColumnsSettings, taskColumnsSettings);
            }
        }
        if (props.containsKey("ui.project.tasks.columns.settings")) {
    	    String projectTaskColumnsSettings = props.getProperty("ui.project.tasks.columns.settings");
            // Same renames and the same trigger as the tasks columns, applied to the project task
            // table's setting.
            if (projectTaskColumnsSettings.contains("task.billabletotal") || projectTaskColumnsSettings.contains("task.billedtotal")) {
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billabletime", "task.uninvoicedtime");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billedtime", "task.invoicedtime");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billablequantity", "task.uninvoicedquantity");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billedquantity", "task.invoicedquantity");
                
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billabletotal", "task.uninvoicedtotal");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billedtotal", "task.invoicedtotal");
                AppSettings.getInstance().setValue(projectTasksColumnsSettings, projectTaskColumnsSettings);
            }
        }
    }

	/**
	 * Parses the import formats.
	 * 
	 * @param json a JSON <code>String</code> object
	 * @return a <code>List</code> of <code>CSVFormat</code> objects
	 */
	private static List<CSVFormat> parseCsvImportFormats(String json) {
	    // @fields renamed to @mappings; keep backward compatibility.
	    json = json.replaceAll("\"fields\"", "\"mappings\"");
	    // replaceAll takes a regular expression, so each call rewrites every match in the string,
	    // not just the first one.
	    json = json.replaceAll("\"com.branolio.common.csvimport.CSVField\"", "\"com.branolio.common.csvimport.CSVFieldMapping\"");
	    // Each removal includes the trailing comma, so only a pair followed by a comma is removed;
	    // a pair that ends its object, with no comma after it, stays.
	    json = json.replaceAll("\"mandatory\":true,", "");
	    json = json.replaceAll("\"mandatory\":false,", "");
        // Removes a pair such as "type":"DATE", whose value has only capital letters, together
        // with its comma.
        json = json.replaceAll("\"type\":\"[A-Z]*\",", "");

	    // convert JSON back to objects
        XStreamConverter objectStore = new XStreamConverter();
        // Any parse failure from fromText propagates to the catch in initSettings, which ends the
        // rest of the migration.
        @SuppressWarnings("unchecked")
        List<CSVFormat> formats = (List<CSVFormat>) objectStore.fromText(json);
        return formats;
    }
	
	/**
	 * Parses old time entry import formats.
	 * 
	 * @param formats a JSON <code>String</code> object
	 * @return a <code>List</code> of <code>CSVFormat</code> objects
	 */
	private static List<CSVFormat> parseLegacyTimeEntryFormats(String formats) {
		// Formats are added one by one, so when an exception occurs the list returned holds the
		// formats converted before it, possibly none.
		List<CSVFormat> csvFormats = new ArrayList<CSVFormat>();
		try {
			JSONParser parser = new JSONParser();
			// Expected shape: a root object whose "list" array has, as its first element, an
			// object mapping the old class name to an array of format objects.
			JSONObject root = (JSONObject) parser.parse(formats);
			JSONArray array = (JSONArray) root.get("list");
			JSONObject object = (JSONObject) array.get(0);
			JSONArray fields = (JSONArray) object.get("com.branolio.ui.thirdparty.timesheet.TimeEntryCSVFormat");
			for (int i = 0; i < fields.size(); i++) {
				JSONObject format = (JSONObject) fields.get(i);
				String name = format.get("name").toString();
				// The "delimiter" key supplies the separator and the "separator" key the quote
				// character. An empty value makes charAt(0) throw, which ends the conversion
				// through the catch.
				char separator = format.get("delimiter").toString().charAt(0);
				char quote = format.get("separator").toString().charAt(0);
				String clientName = format.get("client").toString();
				String projectName = format.get("project").toString();
				String taskName = format.get("task").toString();
				String date = format.get("date").toString();
				String start = format.get("start").toString();
				String description = format.get("description").toString();
				String time = format.get("time").toString();
				String tags = format.get("tags").toString();
				
				// The CSVFormat constructor takes the quote character before the separator.
				CSVFormat csvFormat = new CSVFormat(name, quote, separator);
				csvFormat.addMapping("client", clientName);
				csvFormat.addMapping("project", projectName);
                csvFormat.addMapping("task", taskName);
                csvFormat.addMapping("timeentry.date", date);
                csvFormat.addMapping("timeentry.start", start);
                csvFormat.addMapping("timeentry.time", time);
                csvFormat.addMapping("timeentry.description", description);
                csvFormat.addMapping("timeentry.tags", tags);
                csvFormats.add(csvFormat);
			}
		} catch (Exception e) {
			// Logs the whole source string with the failure; the caller still stores the partial
			// list.
			log.warn("Failed to convert old TimeEntryCSVFormat objects: " + formats, e);
		}
		return csvFormats;
	}

	/**
	 * Initializes localization for the application.
	 */
	private static void initLocalization() {
		// The eight locales that setDefaultInstalledLocales registers.
		I18nSupport.setDefaultInstalledLocales(Arrays.asList(new Locale("cs", "CZ"), new Locale("de", "DE"),
				new Locale("es", "ES"), new Locale("fr", "FR"), new Locale("it", "IT"), new Locale("nl", "NL"),
				new Locale("pt", "PT"), new Locale("ro", "RO")));
		// The bundle name is the short application name followed by _i18n.
		I18nSupport.setBundleName(APPLICATION_SHORT_NAME + "_i18n");
		// Uses the language setting's built-in default, not the stored value; the stored language
		// is applied further down.
		I18nSupport.setDefaultLocale((Locale) language.getValue());
		// Added after load(), so it only sees later changes: language and locale changes update
		// I18nSupport and the system properties, and backupDir changes update the repository's
		// backup folder.
		AppSettings.getInstance().addListener(new SettingChangeListener() {
			@Override
			public void settingChanged(SettingChangeEvent evt) {
				Setting key = evt.getSetting();
				if (key.equals(language)) {
					I18nSupport.setLocale(AppSettings.getInstance().getLocale(language));
					System.setProperty("app.language", AppSettings.getInstance().getLocale(language).toString());
				} else if (key.equals(locale)) {
					System.setProperty("app.locale", AppSettings.getInstance().getLocale(locale).toString());
				} else if (key.equals(backupDir)) {
					Repository.getInstance().setBackupFolder(AppSettings.getInstance().getFileValue(backupDir));
				}
			}
		});

		// Translations under the user data directory. If creating the folder fails, the error is
		// logged and the folder is still handed to I18nSupport.
		File i18nFolder = new File(SystemUtilities.getUserDataDirectory(), "i18n");
		if (!i18nFolder.exists()) {
			log.warn(i18nFolder + " doesn't exist and will be created.");
			try {
				FileUtils.forceMkdir(i18nFolder);
			} catch (Exception e) {
				log.error("Failed to create i18n directory " + i18nFolder, e);
			}
		}
		I18nSupport.setUserFolder(i18nFolder);
		// The listener above does not fire for values loaded from disk, so the stored language and
		// locale are applied here once.
		I18nSupport.setLocale(AppSettings.getInstance().getLocale(language));
		System.setProperty("app.language", AppSettings.getInstance().getLocale(language).toString());
		System.setProperty("app.locale", AppSettings.getInstance().getLocale(locale).toString());
		// The JVM default locale comes from the locale setting, which can differ from the UI
		// language set on I18nSupport.
		Locale.setDefault(AppSettings.getInstance().getLocale(locale));
	}

	/**
	 * Initializes the look-and-feel for the application.
	 */
	private static void initLookAndFeel() {
		// A swing.defaultlaf system property replaces the whole theme logic with that
		// look-and-feel class.
		String lafClassName = System.getProperty("swing.defaultlaf");
		if (lafClassName == null) {
			ThemeMode theme = ThemeMode.fromLabel(AppSettings.getInstance().getString(com.branolio.config.AppSettings.theme));
            // A SYSTEM theme on a platform without system theme support falls back to LIGHT, and
            // the fallback is saved to the settings.
            if (theme.equals(ThemeMode.SYSTEM)
                    && !ThemeManager.isSystemThemeSupported()) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.theme, ThemeMode.LIGHT.getLabel());
                theme = ThemeMode.LIGHT;
			}
			
			// Both the light and the dark look and feel are resolved up front, so ThemeManager can
			// switch between them by mode.
			String lightLafClass = AppSettings.getInstance().getString(lightLafTheme);
			LafDescriptor lightLaf = LookAndFeelManager.findLookAndFeel(lightLafClass);
			String darkLafClass = AppSettings.getInstance().getString(darkLafTheme);
			LafDescriptor darkLaf = LookAndFeelManager.findLookAndFeel(darkLafClass);
			
			// set initial settings
			ThemeManager.setThemeMode(theme);
			ThemeManager.setLightLaf(lightLaf);
			ThemeManager.setDarkLaf(darkLaf);
			
			ThemeManager.applyThemeMode();
		} else {
			try {
				// A class that cannot be installed is logged, and the default look and feel stays
				// in place.
				LookAndFeelManager.setLookAndFeel(lafClassName);
			} catch (Exception e) {
				log.warn("Failed to install the look and feel " + lafClassName, e);
			}
		}

		int tableRowHeight = AppSettings.getInstance().getInt(com.branolio.config.AppSettings.tableRowHeight);
		// Zero means the row height is left as it is.
		if (tableRowHeight != 0) {
			LabeledPanels.setRowHeight(tableRowHeight);
		}
		// The font size chosen in the preferences, as the preferences dialog applies it.
		int fontIncrement = AppSettings.getInstance().getInt(com.branolio.config.AppSettings.fontIncrement);
		// Zero means the font sizes are left as they are; any other value is passed to
		// SwingUtils.adjustFontSizes.
		if (fontIncrement != 0) {
			SwingUtils.adjustFontSizes(fontIncrement);
		}
	}

	/**
	 * The application's entry point.
	 * 
	 * @param args contains the command line string argument
	 */
	public static void main(String[] args) {
		// print banner
		System.out.println(Main.APPLICATION_NAME + ", version " + APPLICATION_VERSION + " [https://www.product-home.example/]");
		// Startup time in epoch milliseconds, stored as a string system property.
		System.setProperty("branolio.start.timestamp", System.currentTimeMillis() + "");
		
		try {
			// parse the command line arguments
			final Options options = buildOptions();
			
			final CommandLineParser parser = new DefaultParser();
			// A ParseException, for an unknown option, a missing argument or two options from the
			// same group, goes to the catch at the end of main.
			final CommandLine cmd = parser.parse(options, args);
			// Help is printed and the process exits with status 0 before logging or settings are
			// touched.
			if (cmd.hasOption('h')) {
				final HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp(Main.APPLICATION_NAME, options, true);
				System.exit(0);
			}
			if (cmd.hasOption("startup")) {
				startMinimized = true;
			}
			// One folder serves for data, settings and logs. This must happen before initLogging
			// and initSettings, which read these directories.
			if (cmd.hasOption("datapath")) {
				File dataPathFile = new File(cmd.getOptionValue("datapath"));
				SystemUtilities.setUserDataDirectory(dataPathFile);
				SystemUtilities.setUserSettingsDirectory(dataPathFile);
				SystemUtilities.setUserLogsDirectory(dataPathFile);
			}
			if (cmd.hasOption("singleinstance")) {
				singleInstance = true;
			}
			
			// The options in this chain are mutually exclusive (see buildOptions), so at most one
			// branch matches. Each branch keeps the order logging, lock, settings, localization,
			// so the process exits on the lock before reading the settings.
			if (cmd.hasOption("server")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				ServerCli.start();
			} else if (cmd.hasOption("repository-restore")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				ServerCli.restoreBackup(cmd.getOptionValue("repository-restore"));
			} else if (cmd.hasOption("repository-create")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				ServerCli.createRepository(parseSettingsUpdates(cmd.getOptionValue("repository-create")));
			} else if (cmd.hasOption("settings-update")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				ServerCli.applySettings(parseSettingsUpdates(cmd.getOptionValue("settings-update")));
			} else if (cmd.hasOption("user-add")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				ServerCli.addUser(parseSettingsUpdates(cmd.getOptionValue("user-add")));
			} else if (cmd.hasOption("user-update")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				ServerCli.updateUser(parseSettingsUpdates(cmd.getOptionValue("user-update")));
			} else {
				// UI path. Unlike the command-line branches it also applies system properties and
				// configures libraries, and it builds the UI on the event thread.
				initLogging();
				
				// ensure single instance of the application
				if (singleInstance) {
					// On Mac OS X the lock is skipped unless -singleinstance was given, so several
					// UI instances can share the same settings.
					acquireUiLock();
				}
				
				initSettings();
				initLocalization();
				applySystemProperties();
				configureLibraries();
				// The look and feel is installed before startUI, so every component is created
				// with it.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						initLookAndFeel();
						startUI();
					}
				});
			}
		} catch (ParseException e) {
			// Reports the parse error with its stack trace and exits with -1.
			System.err.println("Failed to parse command line parameters: " + e.getMessage());
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	/**
	 * Turns "server-port=8111, admin-name = Admin" into {server-port=8111, admin-name=Admin}; keys
	 * and values are trimmed. Only the first '=' splits an entry, so a value may contain '=' but
	 * not ','. An entry without '=' maps the empty key to an empty value, and a repeated key,
	 * including two entries without '=', makes Collectors.toMap throw IllegalStateException.
	 */
	private static Map<String, String> parseSettingsUpdates(String updates) {
		Map<String, String> settings = Arrays.asList(updates.split(",")).stream().collect(
				Collectors.toMap(s -> s.contains("=") ? s.substring(0, s.indexOf("=")).trim() : "", 
						s -> s.contains("=") ? s.substring(s.indexOf("=") + 1).trim() : ""));
		return settings;
	}

	private static void configureLibraries() {
		// disable freemarker logging
		try {
			// Any exception from switching off FreeMarker logging is ignored, and startup goes on.
			freemarker.log.Logger.selectLoggerLibrary(freemarker.log.Logger.LIBRARY_NONE);
		} catch (Exception e) {
		}
		// Any existing value, including false, is set to true; only an absent property leaves this
		// logging switched off.
		if (System.getProperty("xr.util-logging.loggingEnabled") == null) {
			System.setProperty("xr.util-logging.loggingEnabled", Boolean.FALSE.toString()); // disabled unless the property is set
		} else {
			System.setProperty("xr.util-logging.loggingEnabled", Boolean.TRUE.toString());
		}
		// configure TagSoup SAX parser
		String xmlReader = System.getProperty("xr.load.xml-reader");
		// The TagSoup parser is the default XML reader unless the property was already given, and
		// a given value is kept as it is.
		if (xmlReader == null) {
			System.setProperty("xr.load.xml-reader", "org.ccil.cowan.tagsoup.Parser");
		} else {
			System.setProperty("xr.load.xml-reader", xmlReader.toString());
		}
		LibraryConfigurator.configure();
	}

	/**
	 * Starts a background thread for miscellaneous tasks.
	 */
	private static void startBackgroundThread() {
		// initialize the background thread
		Thread backgroundThread = new Thread(new BackgroundTasks());
		// As a daemon, this thread does not keep the JVM running once the other non-daemon threads
		// have ended.
		backgroundThread.setDaemon(true);
		backgroundThread.start();
	}
	
}
