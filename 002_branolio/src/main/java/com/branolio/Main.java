package com.branolio;

import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.actions.ActionKeys;
import com.branolio.cli.CommandLineActions;
import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.email.MailAuthType;
import com.branolio.common.email.OAuth2EmailProvider;
import com.branolio.common.format.DisplayFormat;
import com.branolio.common.format.DisplayMode;
import com.branolio.common.lang.LocaleSettings;
import com.branolio.common.lang.StartOfDayStore;
import com.branolio.common.log.AllLogger;
import com.branolio.common.money.Money;
import com.branolio.common.preferences.PreferenceKey;
import com.branolio.common.preferences.PreferencesStore;
import com.branolio.common.preferences.converter.JsonConverter;
import com.branolio.common.preferences.event.PreferenceChangeEvent;
import com.branolio.common.preferences.event.PreferenceChangeListener;
import com.branolio.common.security.TrustStore;
import com.branolio.common.skin.SkinSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.system.KeyMap;
import com.branolio.common.system.StartupSupport;
import com.branolio.common.system.tray.TrayManager;
import com.branolio.data.DateRange;
import com.branolio.data.PasswordResetTokenRepository;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.dialog.PreferenceKeys;
import com.branolio.dialog.converters.ApplicationModeConverter;
import com.branolio.dialog.converters.DateRangeConverter;
import com.branolio.dialog.converters.DisplayFormatConverter;
import com.branolio.dialog.converters.DisplayModeConverter;
import com.branolio.dialog.converters.KeyMapConverter;
import com.branolio.dialog.converters.LayoutStyleConverter;
import com.branolio.dialog.converters.MailAuthTypeConverter;
import com.branolio.dialog.converters.OAuth2EmailProviderConverter;
import com.branolio.dialog.converters.TrayMethodConverter;
import com.branolio.remote.ApplicationModes;
import com.branolio.remote.RemoteRepositories;
import com.branolio.remote.RemoteRepository;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.rest.IPFilter;
import com.branolio.repository.rest.RestServer;
import com.branolio.ui.ApplicationMode;
import com.branolio.ui.MainWindow;
import com.branolio.ui.WindowKeys;
import com.branolio.ui.layout.LayoutStyle;
import com.branolio.ui.setup.SetupWizard;
import com.branolio.util.LibraryConfigurator;
import com.branolio.util.SystemUtilities;
import com.branolio.util.TrayMenuProvider;
import com.branolio.util.UpdateChecker;
import com.branolio.util.laf.LookAndFeelOptions;
import com.branolio.util.laf.NamedOption;
import com.branolio.util.laf.ThemeManager;
import com.branolio.util.laf.ThemeManager.ThemeMode;
import com.branolio.util.swing.Currencies;
import com.branolio.util.swing.LabeledPanels;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;
import it.sauronsoftware.junique.MessageHandler;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLClassLoader;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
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
	 * Midnight in the machine's time zone, so the Instant differs between zones.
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
	 * Off by default on Mac OS X only. -singleinstance turns it on there. When it is off, the UI
	 * takes no JUnique lock.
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
		String defaultVersion = (String) PreferenceKeys.VERSION.getDefaultValue();
		String propsVersion = PreferencesStore.getInstance().getString(PreferenceKeys.VERSION);
		// True only for an upgrade. A stored version equal to the key's default means no version
		// was ever stored, as on a fresh install, and that does not count. VERSION is rewritten
		// only in startUI's done(), after the upgrade prompt.
		return !propsVersion.equals(defaultVersion) && !propsVersion.equals(appVersion);
	}

	// refactor: move this in the UI package
	/**
	 * Configures the "run on startup" settings.
	 */
	public static void configureRunOnStartup() {
		if (StartupSupport.isSupported()) {
			// The listener is added before the initial value is applied below.
			PreferencesStore.getInstance().addChangeListener(new PreferenceChangeListener() {
				@Override
				public void preferenceChanged(PreferenceChangeEvent evt) {
					if (evt.getKey().equals(PreferenceKeys.RUN_ON_STARTUP)) {
						Boolean value = (Boolean) evt.getNewValue();
						try {
							// A failure is only logged; the preference keeps its new value.
							StartupSupport.setRunOnStartup(value, APPLICATION_NAME);
						} catch (Exception e) {
							log.warn("", e);
						}
					}
				}
			});
			// set initial value
			try {
				StartupSupport.setRunOnStartup(PreferencesStore.getInstance().getBoolean(PreferenceKeys.RUN_ON_STARTUP), APPLICATION_NAME);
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
        log.info("Initializing Branolio...");

        // show the application window
        final MainWindow mainWindow = new MainWindow();
        WindowManager.getInstance().registerWindow(WindowKeys.MAIN, mainWindow);
        WindowManager.getInstance().setMainWindow(WindowKeys.MAIN);

        WindowManager.getInstance().setExitAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Exit from the window manager goes through the EXIT action, with a null event.
                ActionManager.getInstance().getAction(ActionKeys.EXIT).actionPerformed(null); // exit
            }
        });

        WindowManager.getInstance().showMainWindow();
        AllLogger.info("Window is now visible");

        // initialize system tray
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrayManager.getInstance().setTooltip(Main.APPLICATION_NAME);
                TrayManager.getInstance().setMenuProvider(new TrayMenuProvider());
                TrayManager.getInstance().install();
            }
        }).start();

        // check the server address and configure the application mode
        mainWindow.showStatusMessage(I18nSupport.getString("application.message.starting"));
        new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // Detection is skipped when the stored mode is CLIENT. Otherwise a failed lookup
                // leaves repository null, and the mode is derived from that.
                if (!((ApplicationMode) PreferencesStore.getInstance().getValue(PreferenceKeys.APPLICATION_MODE)).equals(ApplicationMode.CLIENT)) {
                    RemoteRepository repository = null;
                    try {
                        repository = RemoteRepositories.find(PreferencesStore.getInstance().getString(PreferenceKeys.SERVER_ADDRESS));
                    } catch (Exception e) {
                        // ignored
                    }
                    PreferencesStore.getInstance().setValue(PreferenceKeys.APPLICATION_MODE, ApplicationModes.forRepository(repository));
                }
                return null;
            }

            @Override
            protected void done() {
                // A first run shows the wizard instead of the upgrade prompt and
                // startupCompleted(). The steps after this if/else run in both cases.
                if (!PreferencesStore.getInstance().getBoolean(PreferenceKeys.SETUP_COMPLETED)) {
                    SetupWizard.runWizard();
                } else {
                    // When the user upgrades Branolio, display a message.
                    if (isNewVersion()) {
                        AllLogger.info("Upgrading to version " + APPLICATION_VERSION);
                        // check if the user should be informed about the new features
                        if (JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainWindow(),
                                I18nSupport.getStringWithFormat("application.message.upgrade", new Object[] { APPLICATION_VERSION }),
                                I18nSupport.getString("help.action.whatsnew"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            ActionManager.getInstance().getAction(ActionKeys.WHATS_NEW).actionPerformed(null); // whats-new
                        }
                        // store the properties version
                        PreferencesStore.getInstance().setValue(PreferenceKeys.VERSION, APPLICATION_VERSION);
                    }
                    // Runs only once setup is complete.
                    mainWindow.startupCompleted();
                }

                // start the application minimized if requested
                Main.configureRunOnStartup();
                if (Main.startMinimized) {
                    WindowManager.getInstance().minimizeMainWindow();
                }

                // check for updates
                UpdateChecker.check();

                // start the background thread that performs additional operations
                Main.startBackgroundThread();
            }
        }.execute();
    }

	/**
	 * Initializes logging.
	 */
	private static void initLogging() {
		if (!SystemUtilities.getUserLogsDirectory().exists()) {
			try {
				FileUtils.forceMkdir(SystemUtilities.getUserLogsDirectory());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		// Set before the first LoggerFactory call below.
		System.setProperty("log.home", SystemUtilities.getUserLogsDirectory().toString());
		// log uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				log.error("Exception in thread \"" + t.getName() + "\"", e);
			}
		});
		Engine.configureLog();
		// Removes the JUL handlers first, so records bridged to SLF4J are not also printed by the
		// default console handler.
		LogManager.getLogManager().reset(); // remove the default logging handler
		SLF4JBridgeHandler.install(); // direct all logging (through JUL) to SLF4J
		// log is assigned only here. Every path through main calls initLogging first, and the
		// other methods rely on that.
		log = LoggerFactory.getLogger(Main.class.getName());
		AllLogger.info("Starting up " + Main.APPLICATION_NAME + " " + Main.APPLICATION_VERSION + "...");
	}

	/**
	 * Initializes the system properties used by various systems.
	 */
	private static void applySystemProperties() {
		System.setProperty("app.data.home", SystemUtilities.getUserSettingsDirectory().getAbsolutePath());
		System.setProperty("app.settings.home", SystemUtilities.getUserDataDirectory().getAbsolutePath());

		String currencyCode = PreferencesStore.getInstance().getString(PreferenceKeys.CURRENCY);
		// A library default is overridden only when the stored value differs from the key's
		// default.
		if (!PreferenceKeys.CURRENCY.getDefaultValue().equals(currencyCode)) {
			Currencies.setDefaultCurrency(currencyCode);
		}

		Integer minimumFractionDigits = (Integer) PreferencesStore.getInstance().getValue(PreferenceKeys.MINIMUM_FRACTION_DIGITS);
		if (!PreferenceKeys.MINIMUM_FRACTION_DIGITS.getDefaultValue().equals(minimumFractionDigits)) {
			// byteValue keeps the low 8 bits, so digit counts are expected in 0..127; for example
			// 2 passes as 2.
			Money.setDefaultMinimumFractionDigits(minimumFractionDigits.byteValue());
		}

		Integer maximumFractionDigits = (Integer) PreferencesStore.getInstance().getValue(PreferenceKeys.MAXIMUM_FRACTION_DIGITS);
		if (!PreferenceKeys.MAXIMUM_FRACTION_DIGITS.getDefaultValue().equals(maximumFractionDigits)) {
			Money.setDefaultMaximumFractionDigits(maximumFractionDigits.byteValue());
		}
	}
	
	/**
	 * Builds the command line parameters.
	 * 
	 * @return an <code>Options</code> object
	 */
	private static Options buildOptions() {
		Option helpOption = 
				Option.builder().option("h").longOpt("help").desc("print this help message and exit").build();
		Option startOption =
				Option.builder().option("startup").desc("start the application minimized (no splash screen)").build();
		Option dataPathOption =
				Option.builder().option("datapath").hasArg().argName("path") 
					.desc("path to the folder where the application keeps its data, settings, logs and temporary files").build();
		Option singleInstanceOption =
				Option.builder().option("singleinstance").desc("force single instance of the application on OS X (by default, this is true on other platforms)").build();
		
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
		
		// Members of an OptionGroup are mutually exclusive. DefaultParser throws a ParseException
		// if two are given, for example --server with --user-add, and -h is in the group too. Only
		// -startup, -datapath and -singleinstance combine with everything.
		OptionGroup noGuiOptions = new OptionGroup();
		noGuiOptions.addOption(helpOption);		// -help
		noGuiOptions.addOption(serverModeOption); // -server
		noGuiOptions.addOption(setupOption);     	// -settings-update
		noGuiOptions.addOption(backupOption);    // -repository-restore
		noGuiOptions.addOption(repositoryOption); // -repository-create
		noGuiOptions.addOption(addUserOption); // -user-add
		noGuiOptions.addOption(updateUserOption); // -user-update
		options.addOptionGroup(noGuiOptions);
		
		return options;
	}
	
	/**
	 * Ensures a single instance of the application is run unless application unique lock is overridden.
	 */
	private static void acquireUiLock() {
		try {
			// The UI and the server use the same lock id, the Main class name. A running server
			// therefore also holds this lock: a UI start then sends "Show", gets back "", and
			// exits.
			JUnique.acquireLock(Main.class.getName(), new MessageHandler() {
				public String handle(String message) {
					if ("Show".equals(message)) {
						ActionManager.getInstance().getAction(ActionKeys.SHOW_WINDOW).actionPerformed(null); // show the window
						return "OK";
					} else {
						return "Unknown";
					}
				}
			});
		} catch (AlreadyLockedException e) {
			AllLogger.info("Branolio is already running. Switching to the current instance. Message: " + e.getMessage());
			// The running instance handles "Show" by showing its window. This process then exits
			// with status 1 before it loads any settings.
			String jUniqueResult = JUnique.sendMessage(Main.class.getName(), "Show");
			log.debug("JUnique result: " + jUniqueResult);
			System.exit(1);
		}
	}
	
	/**
	 * Ensures that only one instance of the server is run.
	 */
	private static void acquireServerLock() {
		try {
			// Every non-UI command takes this lock. A second command or server exits while one
			// holds it, so settings are never loaded or migrated by two processes at once.
			JUnique.acquireLock(Main.class.getName(), new MessageHandler() {
				public String handle(String message) {
					return "";
				}
			});
		} catch (AlreadyLockedException e1) {
			System.err.println("The server is running. Please close it to run other actions.");
			System.exit(1);
		}
	}

	/**
	 * Initializes the application settings.
	 */
	private static void initSettings() {
		// Keys and converters must be registered before load() so stored strings are parsed into
		// these types.
		PreferencesStore.getInstance().registerKeys(PreferenceKeys.ALL);
		
		PreferencesStore.getInstance().registerConverter(ApplicationMode.class, new ApplicationModeConverter());
		PreferencesStore.getInstance().registerConverter(CloseMode.class, new TrayMethodConverter());
		PreferencesStore.getInstance().registerConverter(LayoutStyle.class, new LayoutStyleConverter());
		PreferencesStore.getInstance().registerConverter(MailAuthType.class, new MailAuthTypeConverter());
		PreferencesStore.getInstance().registerConverter(OAuth2EmailProvider.class, new OAuth2EmailProviderConverter());
		PreferencesStore.getInstance().registerConverter(KeyMap.class, new KeyMapConverter());
        PreferencesStore.getInstance().registerConverter(DisplayFormat.class, new DisplayFormatConverter());
        PreferencesStore.getInstance().registerConverter(DisplayMode.class, new DisplayModeConverter());
		PreferencesStore.getInstance().registerConverter(DateRange.class, new DateRangeConverter());
		PreferencesStore.getInstance().registerConverter(SMTPEmailAccount.class, new JsonConverter());
		// This converter serves every List-valued preference.
		PreferencesStore.getInstance().registerConverter(List.class, new JsonConverter(Arrays.asList(new Class[] { UserRepositorySettings.class })));

		// load settings from disk
		File propsFile = new File(SystemUtilities.getUserSettingsDirectory(),  APPLICATION_SHORT_NAME + ".properties");
		PreferencesStore.getInstance().setFile(propsFile);
		PreferencesStore.getInstance().load();

		// migrate older settings
		if (propsFile.exists()) {
			try {
				Properties props = new Properties();
				FileInputStream in = new FileInputStream(propsFile);
				props.load(in);
				in.close();

				// import format change
				String timeEntryCSVFormatsString = props.getProperty("timesheet.import.formats");
				// Both checks run independently. If a string matches both, the second assignment
				// wins.
				if (timeEntryCSVFormatsString != null && timeEntryCSVFormatsString.contains("com.branolio.ui.thirdparty.timesheet.TimeEntryCSVFormat")) {
					List<CSVFormat> csvFormats = parseLegacyTimeEntryFormats(timeEntryCSVFormatsString);
					PreferencesStore.getInstance().setValue(PreferenceKeys.TIME_ENTRY_IMPORT_FORMATS, csvFormats);
				}
                if (timeEntryCSVFormatsString != null && timeEntryCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(timeEntryCSVFormatsString);
                    PreferencesStore.getInstance().setValue(PreferenceKeys.TIME_ENTRY_IMPORT_FORMATS, csvFormats);
                }
                String projectCSVFormatsString = props.getProperty("clients.import.formats");
                if (projectCSVFormatsString != null && projectCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(projectCSVFormatsString);
                    PreferencesStore.getInstance().setValue(PreferenceKeys.CLIENT_IMPORT_FORMATS, csvFormats);
                }
                String expenseCSVFormatsString = props.getProperty("expenses.import.formats");
                if (expenseCSVFormatsString != null && expenseCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(expenseCSVFormatsString);
                    PreferencesStore.getInstance().setValue(PreferenceKeys.EXPENSE_IMPORT_FORMATS, csvFormats);
                }
                String tripCSVFormatsString = props.getProperty("trips.import.formats");
                if (tripCSVFormatsString != null && tripCSVFormatsString.contains("\"fields\":")) {
                    List<CSVFormat> csvFormats = parseCsvImportFormats(tripCSVFormatsString);
                    PreferencesStore.getInstance().setValue(PreferenceKeys.TRIP_IMPORT_FORMATS, csvFormats);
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
					PreferencesStore.getInstance().setValue(PreferenceKeys.DATA_FOLDER, dataDir.getParentFile().getAbsolutePath());
				}

				// Read after the database.dir migration so templates are copied under the migrated
				// folder.
				File dataFolder = PreferencesStore.getInstance().getFile(PreferenceKeys.DATA_FOLDER);
				
				// migrate templates
				if (props.containsKey("invoice.template.dir")) {
					File oldInvoiceTemplateFolder = new File(props.get("invoice.template.dir").toString());
					// java.io.File resolves a child with a leading separator against the parent,
					// so this is dataFolder/templates/invoices. equals compares path strings, so
					// another spelling of the same folder still copies.
					File newInvoiceTemplateFolder = new File(dataFolder, "/templates/invoices");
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
				log.warn("Failed to open the settings file to migrate older settings", e);
			}
		}

		// automatically complete the setup if the database is already initialized
		if (!PreferencesStore.getInstance().getBoolean(PreferenceKeys.SETUP_COMPLETED) && PreferencesStore.getInstance().getLong(PreferenceKeys.REPOSITORY_ID) != -1) {
			PreferencesStore.getInstance().setValue(PreferenceKeys.SETUP_COMPLETED, true);
		}

		// configure the web server
		RestServer.setPort(PreferencesStore.getInstance().getInt(PreferenceKeys.SERVER_PORT));

		// tokens' lifetime
		PasswordResetTokenRepository.setTokenLifetime(PreferencesStore.getInstance().getInt(PreferenceKeys.TOKEN_LIFETIME));

		// configure the default trust store
		TrustStore.setFolder(new File(SystemUtilities.getUserDataDirectory(), "certs"));
		TrustStore.setPassword("changeit".toCharArray());

		IPFilter.setEnabled(PreferencesStore.getInstance().getBoolean(PreferenceKeys.IP_FILTER_ENABLED));
		IPFilter.setTrustedIPs((List<String>) PreferencesStore.getInstance().getValue(PreferenceKeys.TRUSTED_IPS));
		
		// migrate old grouping format
		String oldGroupingFormat = PreferencesStore.getInstance().getString(PreferenceKeys.ITEM_GROUPING);
		// Grouping strings that reference item.date or item.catalogItem are replaced with the
		// key's default.
		if (oldGroupingFormat.indexOf("item.date") != -1 || oldGroupingFormat.indexOf("item.catalogItem") != -1) {
			PreferencesStore.getInstance().reset(PreferenceKeys.ITEM_GROUPING);
		}

		// configure the locale
		LocaleSettings.apply(LocaleSettings.parse(PreferencesStore.getInstance().getOption(PreferenceKeys.REGIONAL_SETTINGS)));

		// configure the skin
		SkinSupport.setSkin(PreferencesStore.getInstance().getString(PreferenceKeys.SKIN));

		// configure the start of day
		StartOfDayStore.setStartOfDay(LocalTime.parse(PreferencesStore.getInstance().getString(PreferenceKeys.START_OF_DAY)));
		
		// make a backup copy of the settings file when upgrading
		if (isNewVersion()) {
			String propsVersion = PreferencesStore.getInstance().getString(PreferenceKeys.VERSION);
			// Keeps the pre-upgrade settings beside the file, named like
			// branolio.properties-3.5-1712000000000. This runs before VERSION is updated, so
			// propsVersion is still the old version.
			File backupPropsFile = new File(propsFile.getParentFile(), propsFile.getName() + "-" + propsVersion + "-" + System.currentTimeMillis());
			try {
				FileUtils.copyFile(propsFile, backupPropsFile);
			} catch (Exception e) {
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
    	    String projectColumnsSettings = props.getProperty("ui.projects.columns.settings");
    	    // The setting is rewritten only when an old name is present; otherwise it is left
    	    // untouched.
    	    if (projectColumnsSettings.contains("project.status.finished") || projectColumnsSettings.contains("project.billabletotal") || projectColumnsSettings.contains("project.billedtotal")) {
    	        projectColumnsSettings = projectColumnsSettings.replace("project.status.finished", "project.status");
    	        projectColumnsSettings = projectColumnsSettings.replace("project.billabletotal", "project.uninvoicedtotal");
    	        projectColumnsSettings = projectColumnsSettings.replace("project.billedtotal", "project.invoicedtotal");
    	        PreferencesStore.getInstance().setValue(PreferenceKeys.PROJECT_COLUMNS, projectColumnsSettings);
    	    }
        }
        if (props.containsKey("ui.tasks.columns.settings")) {
    	    String taskColumnsSettings = props.getProperty("ui.tasks.columns.settings");
            // Only the old total names trigger the rewrite. Time and quantity names are renamed
            // only along with them.
            if (taskColumnsSettings.contains("task.billabletotal") || taskColumnsSettings.contains("task.billedtotal")) {
                taskColumnsSettings = taskColumnsSettings.replace("task.billabletime", "task.uninvoicedtime");
                taskColumnsSettings = taskColumnsSettings.replace("task.billedtime", "task.invoicedtime");
                taskColumnsSettings = taskColumnsSettings.replace("task.billablequantity", "task.uninvoicedquantity");
                taskColumnsSettings = taskColumnsSettings.replace("task.billedquantity", "task.invoicedquantity");
             
                taskColumnsSettings = taskColumnsSettings.replace("task.billabletotal", "task.uninvoicedtotal");
                taskColumnsSettings = taskColumnsSettings.replace("task.billedtotal", "task.invoicedtotal");
                PreferencesStore.getInstance().setValue(PreferenceKeys.TASK_COLUMNS, taskColumnsSettings);
            }
        }
        if (props.containsKey("ui.project.tasks.columns.settings")) {
    	    String projectTaskColumnsSettings = props.getProperty("ui.project.tasks.columns.settings");
            if (projectTaskColumnsSettings.contains("task.billabletotal") || projectTaskColumnsSettings.contains("task.billedtotal")) {
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billabletime", "task.uninvoicedtime");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billedtime", "task.invoicedtime");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billablequantity", "task.uninvoicedquantity");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billedquantity", "task.invoicedquantity");
                
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billabletotal", "task.uninvoicedtotal");
                projectTaskColumnsSettings = projectTaskColumnsSettings.replace("task.billedtotal", "task.invoicedtotal");
                PreferencesStore.getInstance().setValue(PreferenceKeys.PROJECT_TASK_COLUMNS, projectTaskColumnsSettings);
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
	    json = json.replaceAll("\"com.branolio.common.csvimport.CSVField\"", "\"com.branolio.common.csvimport.CSVFieldMapping\"");
	    json = json.replaceAll("\"mandatory\":true,", "");
	    json = json.replaceAll("\"mandatory\":false,", "");
        json = json.replaceAll("\"type\":\"[A-Z]*\",", "");

	    // convert JSON back to objects
        JsonConverter objectStore = new JsonConverter();
        @SuppressWarnings("unchecked")
        List<CSVFormat> formats = (List<CSVFormat>) objectStore.fromJson(json);
        return formats;
    }
	
	/**
	 * Parses old time entry import formats.
	 * 
	 * @param formats a JSON <code>String</code> object
	 * @return a <code>List</code> of <code>CSVFormat</code> objects
	 */
	private static List<CSVFormat> parseLegacyTimeEntryFormats(String formats) {
		List<CSVFormat> csvFormats = new ArrayList<CSVFormat>();
		try {
			JSONParser parser = new JSONParser();
			JSONObject root = (JSONObject) parser.parse(formats);
			JSONArray array = (JSONArray) root.get("list");
			// Only the first element of "list" is read. In these legacy objects "delimiter" holds
			// the field separator and "separator" the quote character. The CSVFormat constructor
			// takes (name, quote, separator).
			JSONObject object = (JSONObject) array.get(0);
			JSONArray fields = (JSONArray) object.get("com.branolio.ui.thirdparty.timesheet.TimeEntryCSVFormat");
			for (int i = 0; i < fields.size(); i++) {
				JSONObject format = (JSONObject) fields.get(i);
				String name = format.get("name").toString();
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
			// An empty value makes charAt(0) throw, and so does a missing key. The list then holds
			// only the formats built before that entry and may be empty, but it is never null.
			log.warn("Failed to convert old TimeEntryCSVFormat objects: " + formats, e);
		}
		return csvFormats;
	}

	/**
	 * Initializes localization for the application.
	 */
	private static void initLocalization() {
		I18nSupport.setDefaultInstalledLocales(Arrays.asList(new Locale("cs", "CZ"), new Locale("de", "DE"),
				new Locale("es", "ES"), new Locale("fr", "FR"), new Locale("it", "IT"), new Locale("nl", "NL"),
				new Locale("pt", "PT"), new Locale("ro", "RO")));
		I18nSupport.setBundleName(APPLICATION_SHORT_NAME + "_i18n");
		I18nSupport.setDefaultLocale((Locale) PreferenceKeys.LANGUAGE.getDefaultValue());
		PreferencesStore.getInstance().addChangeListener(new PreferenceChangeListener() {
			@Override
			public void preferenceChanged(PreferenceChangeEvent evt) {
				PreferenceKey key = evt.getKey();
				if (key.equals(PreferenceKeys.LANGUAGE)) {
					I18nSupport.setLocale(PreferencesStore.getInstance().getLocale(PreferenceKeys.LANGUAGE));
					System.setProperty("app.language", PreferencesStore.getInstance().getLocale(PreferenceKeys.LANGUAGE).toString());
				} else if (key.equals(PreferenceKeys.LOCALE)) {
					System.setProperty("app.locale", PreferencesStore.getInstance().getLocale(PreferenceKeys.LOCALE).toString());
				} else if (key.equals(PreferenceKeys.BACKUP_FOLDER)) {
					Repository.getInstance().setBackupFolder(PreferencesStore.getInstance().getFile(PreferenceKeys.BACKUP_FOLDER));
				}
			}
		});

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
		// The listener above fires only on later changes, so the current values are applied here
		// once.
		I18nSupport.setLocale(PreferencesStore.getInstance().getLocale(PreferenceKeys.LANGUAGE));
		System.setProperty("app.language", PreferencesStore.getInstance().getLocale(PreferenceKeys.LANGUAGE).toString());
		System.setProperty("app.locale", PreferencesStore.getInstance().getLocale(PreferenceKeys.LOCALE).toString());
		// The JVM default locale follows LOCALE (regional settings), not LANGUAGE.
		Locale.setDefault(PreferencesStore.getInstance().getLocale(PreferenceKeys.LOCALE));
	}

	/**
	 * Initializes the look-and-feel for the application.
	 */
	private static void initLookAndFeel() {
		// An explicit swing.defaultlaf overrides the theme preferences entirely.
		String lafClassName = System.getProperty("swing.defaultlaf");
		if (lafClassName == null) {
			ThemeMode theme = ThemeMode.fromValue(PreferencesStore.getInstance().getString(PreferenceKeys.THEME));
            // SYSTEM falls back to LIGHT when no system theme is available, and LIGHT is also
            // stored.
            if (theme.equals(ThemeMode.SYSTEM)
                    && !ThemeManager.isSystemThemeAvailable()) {
                PreferencesStore.getInstance().setValue(PreferenceKeys.THEME, ThemeMode.LIGHT.getValue());
                theme = ThemeMode.LIGHT;
			}
			
			String lightLafClass = PreferencesStore.getInstance().getString(PreferenceKeys.LIGHT_LOOK_AND_FEEL);
			NamedOption lightLaf = LookAndFeelOptions.find(lightLafClass);
			String darkLafClass = PreferencesStore.getInstance().getString(PreferenceKeys.DARK_LOOK_AND_FEEL);
			NamedOption darkLaf = LookAndFeelOptions.find(darkLafClass);
			
			// set initial settings
			ThemeManager.setThemeMode(theme);
			ThemeManager.setLightLookAndFeel(lightLaf);
			ThemeManager.setDarkLookAndFeel(darkLaf);
			
			ThemeManager.applyTheme();
		} else {
			try {
				LookAndFeelOptions.install(lafClassName);
			} catch (Exception e) {
				log.warn("Failed to install the look and feel " + lafClassName, e);
			}
		}

		int tableRowHeight = PreferencesStore.getInstance().getInt(PreferenceKeys.TABLE_ROW_HEIGHT);
		// 0 keeps the default row height.
		if (tableRowHeight != 0) {
			LabeledPanels.setRowHeight(tableRowHeight);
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
		// Start time in epoch milliseconds, stored as a string.
		System.setProperty("branolio.start.timestamp", System.currentTimeMillis() + "");
		
		try {
			// parse the command line arguments
			final Options options = buildOptions();
			
			final CommandLineParser parser = new DefaultParser();
			final CommandLine cmd = parser.parse(options, args);
			// Help exits with 0 before logging, locks or settings are touched.
			if (cmd.hasOption('h')) {
				final HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp(Main.APPLICATION_NAME, options, true);
				System.exit(0);
			}
			if (cmd.hasOption("startup")) {
				startMinimized = true;
			}
			// Data, settings and logs all go to one folder. This must happen before initLogging,
			// which creates and uses the logs directory.
			if (cmd.hasOption("datapath")) {
				File dataPathFile = new File(cmd.getOptionValue("datapath"));
				SystemUtilities.setUserDataDirectory(dataPathFile);
				SystemUtilities.setUserSettingsDirectory(dataPathFile);
				SystemUtilities.setUserLogsDirectory(dataPathFile);
			}
			if (cmd.hasOption("singleinstance")) {
				singleInstance = true;
			}
			
			// The option group guarantees at most one of these branches matches.
			if (cmd.hasOption("server")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				CommandLineActions.startServer();
			} else if (cmd.hasOption("repository-restore")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				CommandLineActions.restoreRepository(cmd.getOptionValue("repository-restore"));
			} else if (cmd.hasOption("repository-create")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				CommandLineActions.createRepository(parseSettingsUpdates(cmd.getOptionValue("repository-create")));
			} else if (cmd.hasOption("settings-update")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				CommandLineActions.updateSettings(parseSettingsUpdates(cmd.getOptionValue("settings-update")));
			} else if (cmd.hasOption("user-add")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				CommandLineActions.addUser(parseSettingsUpdates(cmd.getOptionValue("user-add")));
			} else if (cmd.hasOption("user-update")) {
				initLogging();
				acquireServerLock();
				initSettings();
				initLocalization();
				CommandLineActions.updateUser(parseSettingsUpdates(cmd.getOptionValue("user-update")));
			} else {
				// Logging comes first because acquireUiLock logs. The lock comes before settings
				// so a second instance exits without touching them.
				initLogging();
				
				// ensure single instance of the application
				if (singleInstance) {
					acquireUiLock();
				}
				
				initSettings();
				initLocalization();
				// Needs the settings and locale loaded above.
				applySystemProperties();
				configureLibraries();
				// The look and feel is applied on the EDT before startUI so the main window is
				// built with it.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						initLookAndFeel();
						startUI();
					}
				});
			}
		} catch (ParseException e) {
			// Also reached for unknown options and for conflicting options from the group above.
			System.err.println("Failed to parse command line parameters: " + e.getMessage());
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	private static Map<String, String> parseSettingsUpdates(String updates) {
		// Splits on commas, then on the first "=" only, trimming both sides: "name=Admin, pw=a=b"
		// gives {name=Admin, pw=a=b}. An entry without "=" maps "" to "", so "x,y" holds the key
		// "" twice and Collectors.toMap throws IllegalStateException. Any repeated key throws the
		// same way. A value cannot contain a comma.
		Map<String, String> settings = Arrays.asList(updates.split(",")).stream().collect(
				Collectors.toMap(s -> s.contains("=") ? s.substring(0, s.indexOf("=")).trim() : "", 
						s -> s.contains("=") ? s.substring(s.indexOf("=") + 1).trim() : ""));
		return settings;
	}

	private static void configureLibraries() {
		// disable freemarker logging
		try {
			freemarker.log.Logger.selectLoggerLibrary(freemarker.log.Logger.LIBRARY_NONE);
		} catch (Exception e) {
		}
		// The presence of the property enables logging, whatever its value, even "false".
		if (System.getProperty("xr.util-logging.loggingEnabled") == null) {
			System.setProperty("xr.util-logging.loggingEnabled", Boolean.FALSE.toString()); // disabled unless the property is set
		} else {
			System.setProperty("xr.util-logging.loggingEnabled", Boolean.TRUE.toString());
		}
		// configure TagSoup SAX parser
		String xmlReader = System.getProperty("xr.load.xml-reader");
		// TagSoup is used unless a reader class is already given.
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
		// A daemon thread does not keep the JVM alive after the UI exits.
		backgroundThread.setDaemon(true);
		backgroundThread.start();
	}
	
}
