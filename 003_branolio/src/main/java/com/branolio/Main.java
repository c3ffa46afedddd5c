/*
 * Starts the desktop application and prepares the process before any window opens. main parses the
 * command line, sets up logging, optionally takes a single-instance lock, and loads and migrates
 * settings. It then creates user folders, applies locale and money formats, installs a look and
 * feel, configures libraries and the Windows startup shortcut, and finally calls startUI on the
 * Swing event thread. Each step reads state left by earlier ones: the -datapath option moves
 * folders before logging uses them, the logger must exist before later steps warn, and settings
 * must be loaded before folders, locale or look-and-feel choices are read from them.
 */
package com.branolio;

import com.branolio.action.ActionKeys;
import com.branolio.common.event.ValueEvent;
import com.branolio.common.event.ValueListener;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.SearchList;
import com.branolio.common.I18nSupport;
import com.branolio.common.log.AllLogger;
import com.branolio.common.money.Money;
import com.branolio.common.settings.Setting;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.CircledCrossIcon;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.RoundedBorder2;
import com.branolio.common.swing.StopWatchIcon;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.common.system.session.SessionMonitor;
import com.branolio.converter.ComponentConverter;
import com.branolio.converter.DateRangeConverter;
import com.branolio.converter.DefaultConverter;
import com.branolio.converter.FilterIdConverter;
import com.branolio.converter.SearchListConverter;
import com.branolio.converter.WindowCloseConverter;
import com.branolio.data.DateRange;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.setup.SetupWizard;
import com.branolio.ui.timeentry.AddTimeMethod;
import com.branolio.util.ApplicationLifecycle;
import com.branolio.util.AutoUpdater;
import com.branolio.util.SystemUtilities;
import com.branolio.util.WindowsTaskbar;
import com.branolio.util.laf.ColoredMonthViewUI;
import com.branolio.util.laf.VistaNoFocusButtonUI;
import com.branolio.util.laf.XPNoFocusButtonUI;
import com.branolio.util.laf.combo.PopupComboBoxUI;
import com.branolio.util.laf.transparent.TransparentCheckBoxUI;
import com.branolio.util.laf.transparent.TransparentRadioButtonUI;
import com.branolio.util.widgets.MoneyField;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;
import com.sun.jna.NativeLibrary;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;
import it.sauronsoftware.junique.MessageHandler;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.org.lidalia.sysoutslf4j.context.SysOutOverSLF4J;

public final class Main {

    /**
     * Stays null until initLogging runs, so every method that logs through it must run after that
     * call in main.
     */
    private static Logger logger;
    /**
     * Loads the same bundled image that installAquaLookAndFeel wraps again for the option pane
     * icons.
     */
    public static final Image APPLICATION_ICON = Toolkit.getDefaultToolkit().getImage(URLClassLoader.getSystemResource("com/branolio/ui/images/branolio-logo-64.png"));
    public static final String APPLICATION_NAME = "Branolio";
    public static final String APPLICATION_SHORT_NAME = "branolio";
    public static final String APPLICATION_VERSION = "3.1.2";
    /**
     * Midnight of the release day in the JVM's default time zone, built with Joda-Time and
     * converted to a java.util.Date.
     */
    public static final Date APPLICATION_DATE = new DateTime(2015, 3, 11, 0, 0, 0, 0).toDate();

    public static final Color APPLICATION_COLOR1 = new Color(153, 170, 102);
    public static final Color APPLICATION_COLOR2 = new Color(255, 155, 0);

    private static Main instance;
    /**
     * Set by the -startup option; startUI reads it to iconify the main window once it is shown.
     */
    private static boolean startupRequested = false;
    /**
     * Defaults to true on every platform except Mac OS X; the -singleinstance option can only turn
     * it on, never off.
     */
    private static boolean singleInstance = !SystemUtils.IS_OS_MAC_OSX;

    private Main() {
    }

    /**
     * Creates the instance lazily on first call. Every other member is static, so the instance
     * carries no state of its own.
     */
    public static Main getInstance() {
        if (instance == null) {
            instance = new Main();
        }

        return instance;
    }

    /**
     * Compares three values. oldVersion is the setting's built-in default and currentVersion is
     * what the settings file stores. The result is true only when the stored value differs from
     * both. For example, a stored "3.0.1" gives true because it is neither the default nor
     * "3.1.2". A file that still holds the default gives false, and so does one that already holds
     * "3.1.2" after startUI saved it.
     */
    public static boolean isNewVersion() {
        final String version = APPLICATION_VERSION;
        final String oldVersion = (String) PreferenceKeys.applicationVersion.getValue();
        final String currentVersion = Settings.getInstance().getString(PreferenceKeys.applicationVersion);

        return (!currentVersion.equals(oldVersion) && (!currentVersion.equals(version)));
    }

    /**
     * Has effect only on Windows. The listener keeps the startup shortcut in step with later
     * changes to runOnStartup, and the call below applies the stored value once at launch.
     * Failures in either path are logged as warnings and do not stop startup.
     */
    public static void configureRunOnStartup() {
        if (DesktopUtils.isWindows()) {
            Settings.getInstance().addSettingListener(new ValueListener() {
                @Override
                public void valueChanged(ValueEvent event) {
                    if (event.getOwner().equals(PreferenceKeys.runOnStartup)) {
                        final Boolean newValue = (Boolean) event.getNewValue();
                        try {
                            DesktopUtils.setStartupShortcut(newValue.booleanValue(), Main.APPLICATION_NAME);
                        } catch (Exception ex) {
                            logger.warn("", ex);
                        }
                    }
                }
            });
            try {
                final boolean runOnStartup = Settings.getInstance().getBoolean(PreferenceKeys.runOnStartup);
                DesktopUtils.setStartupShortcut(runOnStartup, Main.APPLICATION_NAME);
            } catch (Exception ex) {
                logger.warn("", ex);
            }
        }
    }

    public static void startUI() {
        logger.info("Initializing Branolio...");

        // The main window is registered under the secondary toolbar key and made current, so
        // WindowManager's later calls, bringToFront and onIconified, act on it. Closing it runs
        // the application-exit action.
        final MainWindow mainWindow = new MainWindow();
        WindowManager.getInstance().register(ToolbarActions.secondary, mainWindow);
        WindowManager.getInstance().setCurrentKey(ToolbarActions.secondary);
        WindowManager.getInstance().setCloseAction(ActionManager.getInstance().getAction(ActionKeys.APPLICATION_EXIT));
        WindowManager.getInstance().bringToFront();

        // On a first run the setup wizard replaces the normal path, so no upgrade prompt appears
        // and open2 is not called here.
        if (!Settings.getInstance().getBoolean(PreferenceKeys.initialized)) {
            SetupWizard.runWizard();
        } else {
            if (isNewVersion()) {
                AllLogger.info("Upgrading to version " + APPLICATION_VERSION);
                if (JOptionPane.showConfirmDialog(WindowManager.getInstance().getCurrentFrame(), MessageFormat.format(I18nSupport.getString("application.message.upgrade"), APPLICATION_VERSION), I18nSupport.getString("help.action.whatsnew"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    ActionManager.getInstance().getAction(ActionKeys.HELP_WHATS_NEW).actionPerformed(null);
                }
                // Saving the running version makes isNewVersion false on the next launch, so the
                // prompt appears once per upgrade whatever the user answers.
                Settings.getInstance().setValue(PreferenceKeys.applicationVersion, APPLICATION_VERSION);
            }

            mainWindow.open2();
        }

        AllLogger.info("Window is now visible");
        // The session id and listener are set before start so the monitor reports to
        // ApplicationLifecycle from its first event.
        SessionMonitor.getInstance().setSessionId(APPLICATION_NAME);
        SessionMonitor.getInstance().setListener(new ApplicationLifecycle());
        SessionMonitor.getInstance().start();

        // With -startup the window is first shown and then iconified through WindowManager.
        if (startupRequested) {
            WindowManager.getInstance().onIconified();
        }

        AutoUpdater.scheduleAutoUpdate();
        startBackgroundWorker();
    }

    /**
     * Logging is not yet available here, so a failure to create the logs folder goes straight to
     * stderr and startup continues.
     */
    private static void initLogging() {
        try {
            FileUtils.forceMkdir(SystemUtilities.getUserLogsDirectory());
        } catch (Exception ignored) {
            ignored.printStackTrace(System.err);
        }

        // Set before the first LoggerFactory call, so the logging setup can already read it when
        // the logger is created below.
        System.setProperty("log.home", SystemUtilities.getUserLogsDirectory().toString());

        // From here on, anything written to System.out and System.err goes through SLF4J instead
        // of straight to the console.
        SysOutOverSLF4J.sendSystemOutAndErrToSLF4J();

        logger = LoggerFactory.getLogger(Main.class.getName());
        AllLogger.info("Starting up " + APPLICATION_NAME + " " + APPLICATION_VERSION + "...");
    }

    private static void configureSystemProperties() {
        // Adds the multiarch library folders, when present, to the paths JNA searches for the X11
        // library. isDirectory already implies exists.
        File file = new File("/usr/lib/i386-linux-gnu");
        if (file.isDirectory() && file.exists()) {
            NativeLibrary.addSearchPath("X11", file.getAbsolutePath());
        }
        file = new File("/usr/lib/x86_64-linux-gnu");
        if (file.isDirectory() && file.exists()) {
            NativeLibrary.addSearchPath("X11", file.getAbsolutePath());
        }

        System.setProperty("app.data.home", SystemUtilities.getUserDataDirectory().getAbsolutePath());
        System.setProperty("app.settings.home", SystemUtilities.getUserSettingsDirectory().getAbsolutePath());

        // Each money format is pushed to the widget or Money class only when the stored value
        // differs from the setting's default. A stored maximum of 4 fraction digits against a
        // different default, for example, calls setDefaultMaximumFractionDigits(4), while a value
        // equal to the default leaves the class's own default untouched.
        String moneyEditFormat = Settings.getInstance().getString(PreferenceKeys.moneyEditFormat);
        if (!PreferenceKeys.moneyEditFormat.getValue().equals(moneyEditFormat)) {
            MoneyField.setDefaultPattern(moneyEditFormat);
        }

        Integer moneyFractionDigits = (Integer) Settings.getInstance().getObject(PreferenceKeys.moneyMinimumFractionDigits);
        if (!PreferenceKeys.moneyMinimumFractionDigits.getValue().equals(moneyFractionDigits)) {
            Money.setDefaultMinimumFractionDigits(moneyFractionDigits);
        }

        // The variable is reused, and getObject's result is cast to Integer just as for the
        // minimum above.
        moneyFractionDigits = (Integer) Settings.getInstance().getObject(PreferenceKeys.moneyMaximumFractionDigits);
        if (!PreferenceKeys.moneyMaximumFractionDigits.getValue().equals(moneyFractionDigits)) {
            Money.setDefaultMaximumFractionDigits(moneyFractionDigits);
        }
    }

    /**
     * Reads the four options and stores their effect in static fields and SystemUtilities. With -h
     * the help text is printed and the method returns before reading the other options, and main
     * then carries on with startup. A ParseException ends the process with exit code -1.
     */
    private static void parseCommandLine(String[] args) {
        try {
            Options options = new Options();
            options.addOption("h", false, "print this help message");
            options.addOption("startup", false, "start the application minimized (no splash screen)");
            options.addOption("datapath", true, "path to the folder where the application keeps its data, settings, logs and temporary files");
            options.addOption("singleinstance", false, "force single instance of the application on OS X (by default, this is true on other platforms)");

            CommandLine line = new BasicParser().parse(options, args);
            if (line.hasOption('h')) {
                HelpFormatter formatter = new HelpFormatter();
                formatter.printHelp(APPLICATION_NAME, options);
                return;
            }

            if (line.hasOption("startup")) {
                startupRequested = true;
            }

            // One -datapath folder is used for data, settings and logs alike. This runs before
            // initLogging, so logs are written there from the start.
            if (line.hasOption("datapath")) {
                File userdataFolder = new File(line.getOptionValue("datapath"));
                SystemUtilities.setUserDataDirectory(userdataFolder);
                SystemUtilities.setUserSettingsDirectory(userdataFolder);
                SystemUtilities.setUserLogsDirectory(userdataFolder);
            }

            if (line.hasOption("singleinstance")) {
                singleInstance = true;
            }
        } catch (ParseException exp) {
            System.err.println("Failed to parse command line parameters");
            exp.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    /**
     * The lock is keyed on this class's name. While it is held, the handler answers the message
     * "Show" by running the window-show action and returning "OK", and returns "Unknown" for
     * anything else. A second launch gets AlreadyLockedException, sends "Show" to the holder so
     * its window appears, logs the reply and exits with status 1.
     */
    private static void acquireSingleInstanceLock() {
        try {
            JUnique.acquireLock(Main.class.getName(), new MessageHandler() {
                @Override
                public String handle(String arg0) {
                    if ("Show".equals(arg0)) {
                        ActionManager.getInstance().getAction(ActionKeys.WINDOW_SHOW).actionPerformed(null);
                        return "OK";
                    } else {
                        return "Unknown";
                    }
                }
            });
        } catch (AlreadyLockedException exception) {
            AllLogger.info(APPLICATION_NAME + " is already running. Switching to the current instance. Message: " + exception.getMessage());
            String message = JUnique.sendMessage(Main.class.getName(), "Show");
            logger.debug("JUnique result: " + message);
            System.exit(1);
        }

    }

    /**
     * Loads the settings file, then migrates values from older layouts. It also sets the
     * stop-watch icons, adjusts the mini-window bounds and backs up the file when the version
     * changed. It needs the logger from initLogging and the settings folder, which -datapath may
     * have changed.
     */
    private static void initSettings() {
        Settings.getInstance().getBoolean(PreferenceKeys.preferences);

        // The converters are registered before the file is loaded and before any of these types is
        // read from it.
        Settings.getInstance().registerConverter(CloseMode.class, new WindowCloseConverter());
        Settings.getInstance().registerConverter(AddTimeMethod.class, new ComponentConverter());
        Settings.getInstance().registerConverter(HotkeyBindings.class, new DefaultConverter());
        Settings.getInstance().registerConverter(Filter.class, new FilterIdConverter());
        Settings.getInstance().registerConverter(SearchList.class, new SearchListConverter());
        Settings.getInstance().registerConverter(DateRange.class, new DateRangeConverter());

        // The settings file is <settings folder>/branolio.properties.
        File settingsFile = new File(SystemUtilities.getUserSettingsDirectory(), APPLICATION_SHORT_NAME + ".properties");
        Settings.getInstance().setFile(settingsFile);
        Settings.getInstance().load();

        // Migrate the folders referenced by older settings
        if (settingsFile.exists()) {
            // Reads the raw file a second time, apart from Settings, to find keys of the older
            // format. Any exception stops the rest of this migration block and is only logged.
            try {
                java.util.Properties properties = new java.util.Properties();
                FileInputStream fis = new FileInputStream(settingsFile);
                properties.load(fis);
                fis.close();

                // The repository folder becomes the parent of the old database folder. For
                // example, database.dir=/home/u/data/db sets repositoryDir to /home/u/data.
                if (properties.containsKey("database.dir")) {
                    File databaseDir = new File(properties.get("database.dir").toString());
                    Settings.getInstance().setValue(PreferenceKeys.repositoryDir, databaseDir.getParentFile().getAbsolutePath());
                }

                // Read after the database.dir step, so the template copies below go into the
                // migrated repository folder.
                File repositoryDir = Settings.getInstance().getFile(PreferenceKeys.repositoryDir);

                // Each old template folder is copied under the repository's templates folder. The
                // copy is skipped when the source already is that target.
                if (properties.containsKey("invoice.template.dir")) {
                    File from = new File(properties.get("invoice.template.dir").toString());
                    File to = new File(repositoryDir, "/templates/invoices");
                    if (!from.equals(to)) {
                        FileUtils.copyDirectory(from, to);
                    }
                }

                if (properties.containsKey("payment.template.dir")) {
                    File from = new File(properties.get("payment.template.dir").toString());
                    File to = new File(repositoryDir, "/templates/payments");
                    if (!from.equals(to)) {
                        FileUtils.copyDirectory(from, to);
                    }
                }

                if (properties.containsKey("time.report.template.dir")) {
                    File from = new File(properties.get("time.report.template.dir").toString());
                    File to = new File(repositoryDir, "/templates/time_reports");
                    if (!from.equals(to)) {
                        FileUtils.copyDirectory(from, to);
                    }
                }

                if (properties.containsKey("tasks.report.template.dir")) {
                    File from = new File(properties.get("tasks.report.template.dir").toString());
                    File to = new File(repositoryDir, "/templates/tasks_reports");
                    if (!from.equals(to)) {
                        FileUtils.copyDirectory(from, to);
                    }
                }

                if (properties.containsKey("sales.report.template.dir")) {
                    File from = new File(properties.get("sales.report.template.dir").toString());
                    File to = new File(repositoryDir, "/templates/sales_reports");
                    if (!from.equals(to)) {
                        FileUtils.copyDirectory(from, to);
                    }
                }
            } catch (Exception e) {
                logger.warn("Failed to open the settings file to migrate older settings", e);
            }
        }

        // A settings file that is not marked initialized, but whose autoupdate timestamp is not
        // -1, is marked initialized now, so startUI skips the setup wizard for it.
        if (!Settings.getInstance().getBoolean(PreferenceKeys.initialized) && Settings.getInstance().getLong(PreferenceKeys.autoupdateLastTimestamp) != -1) {
            Settings.getInstance().setValue(PreferenceKeys.initialized, true);
        }

        // A stored column layout that names either of these two item columns is replaced by the
        // default layout as a whole.
        String columns = Settings.getInstance().getString(PreferenceKeys.uiInvoiceColumnsSettings);
        if (columns.indexOf("item.date") != -1 || columns.indexOf("item.catalogItem") != -1) {
            Settings.getInstance().setValue(PreferenceKeys.uiInvoiceColumnsSettings, PreferenceKeys.uiInvoiceColumnsSettings.getValue());
        }

        // Each of the three stop-watch states gets its icon once at startup; see stopWatchIcon for
        // how each is chosen.
        TimingRegistry.getInstance().setIcon(StopWatch.State.PAUSED, stopWatchIcon(StopWatch.State.PAUSED));
        TimingRegistry.getInstance().setIcon(StopWatch.State.RUNNING, stopWatchIcon(StopWatch.State.RUNNING));
        TimingRegistry.getInstance().setIcon(StopWatch.State.STOPPED, stopWatchIcon(StopWatch.State.STOPPED));

        // The size that the check below looks for and replaces with the default mini-window size.
        Dimension size = new Dimension(290, 50);

        Rectangle defaults = (Rectangle) PreferenceKeys.uiWindowMiniBounds.getValue();
        Rectangle current = Settings.getInstance().getRectangle(PreferenceKeys.uiWindowMiniBounds);

        // A mini window still at this size gets the default size
        if (current.getSize().equals(size)) {
            current.setSize(defaults.getSize());
            Settings.getInstance().setValue(PreferenceKeys.uiWindowMiniBounds, current);
        }

        // The bounds are read again after the reset above. Any width other than the default is
        // then forced back to the default width, while position and height are kept.
        Rectangle sr = Settings.getInstance().getRectangle(PreferenceKeys.uiWindowMiniBounds);
        if (sr.width != defaults.width) {
            sr.width = ((Rectangle) PreferenceKeys.uiWindowMiniBounds.getValue()).width;
            Settings.getInstance().setValue(PreferenceKeys.uiWindowMiniBounds, sr);
        }

        // Runs before startUI stores the new version, so isNewVersion is still true here. The copy
        // is named after the old version, e.g. branolio.properties-3.0.1-1234567890. A failed copy
        // is only logged.
        if (isNewVersion()) {
            String version = Settings.getInstance().getString(PreferenceKeys.applicationVersion);
            File copy = new File(settingsFile.getParentFile(), settingsFile.getName() + "-" + version + "-" + System.currentTimeMillis());
            try {
                FileUtils.copyFile(settingsFile, copy);
            } catch (Exception e) {
                logger.warn("Failed to make a backup copy " + copy + " for the settings file " + settingsFile);
            }
        }

    }

    /**
     * On Mac OS X every state gets a drawn StopWatchIcon. Elsewhere the state picks a setting:
     * PAUSED and RUNNING have their own, and any other state, STOPPED included, uses trayIcon. The
     * stored path is tried first as a class-path resource, then as a file under the user settings
     * folder, and last the setting's default path is loaded. Only a null result moves the search
     * on to the next source.
     */
    private static Icon stopWatchIcon(StopWatch.State state) {
        if (SystemUtils.IS_OS_MAC_OSX) {
            return new StopWatchIcon(state);
        }

        Setting setting = PreferenceKeys.trayIcon;
        if (state.equals(StopWatch.State.PAUSED)) {
            setting = PreferenceKeys.trayIconPaused;
        } else if (state.equals(StopWatch.State.RUNNING)) {
            setting = PreferenceKeys.trayIconRunning;
        }

        String iconPath = Settings.getInstance().getString(setting);
        ImageIcon icon = IconCache.getInstance().loadIcon(iconPath);

        if (icon == null) {
            logger.warn("Failed to load icon " + iconPath + " from the class path");

            try {
                final File trayIcon = new File(SystemUtilities.getUserSettingsDirectory(), iconPath);
                if (trayIcon.exists()) {
                    icon = IconCache.getInstance().loadIcon(trayIcon.toURI().toURL());
                } else {
                    logger.warn("The path " + trayIcon + " doesn't refer a file");
                }
            } catch (Exception e) {
                logger.warn("Failed to load icon " + iconPath + " from the user's settings folder", e);
            }
        }

        if (icon == null) {
            logger.warn("Using the default icon");
            icon = IconCache.getInstance().loadIcon(setting.getValue().toString());
        }

        return icon;
    }

    /**
     * Checks five folders: data, logs and settings from SystemUtilities, and the backup and i18n
     * folders from settings. Each missing one is created. A failure is logged and the loop goes on
     * with the next folder, so one bad path does not block the others.
     */
    private static void ensureUserDirectories() {
        final List<File> files = new ArrayList<File>();
        files.add(SystemUtilities.getUserDataDirectory());
        files.add(SystemUtilities.getUserLogsDirectory());
        files.add(SystemUtilities.getUserSettingsDirectory());
        files.add(Settings.getInstance().getFile(PreferenceKeys.backupDir));
        files.add(Settings.getInstance().getFile(PreferenceKeys.i18nDir));

        for (File file : files) {
            if (!file.exists()) {
                logger.warn(file + " doesn't exist and will be created.");
                try {
                    FileUtils.forceMkdir(file);
                } catch (Exception e) {
                    logger.error("Failed to create user directory", e);
                }
            }
        }
    }

    /**
     * Registers eight bundled locales and the bundle name, then applies the stored language and
     * locale. The listener keeps I18nSupport, the app.language and app.locale system properties,
     * and the repository backup folder up to date when those settings change later.
     */
    private static void initLocale() {
        final List<Locale> installedLocales = Arrays.asList(
                new Locale("cs", "CZ"),
                new Locale("de", "DE"),
                new Locale("es", "ES"),
                new Locale("fr", "FR"),
                new Locale("it", "IT"),
                new Locale("nl", "NL"),
                new Locale("pt", "PT"),
                new Locale("ro", "RO")
        );

        I18nSupport.setDefaultInstalledLocales(installedLocales);
        I18nSupport.setBundleName("branolio_i18n");
        // The setting's built-in default is the fallback locale, while the user's stored choice is
        // applied with setLocale below.
        I18nSupport.setDefaultLocale((Locale) PreferenceKeys.language.getValue());

        Settings.getInstance().addSettingListener(new ValueListener() {
            @Override
            public void valueChanged(ValueEvent event) {
                Setting setting = event.getOwner();

                if (setting.equals(PreferenceKeys.language)) {
                    I18nSupport.setLocale(Settings.getInstance().getLocale(PreferenceKeys.language));
                    System.setProperty("app.language", Settings.getInstance().getLocale(PreferenceKeys.language).toString());
                } else if (setting.equals(PreferenceKeys.locale)) {
                    // A later change of the locale setting updates only this property;
                    // Locale.setDefault is called only once, at startup, below.
                    System.setProperty("app.locale", Settings.getInstance().getLocale(PreferenceKeys.locale).toString());
                } else if (setting.equals(PreferenceKeys.backupDir)) {
                    Repository.getInstance().setBackupFolder(Settings.getInstance().getFile(PreferenceKeys.backupDir));
                }
            }
        });

        I18nSupport.setUserFolder(new File(SystemUtilities.getUserDataDirectory(), "i18n"));
        I18nSupport.setLocale(Settings.getInstance().getLocale(PreferenceKeys.language));

        System.setProperty("app.language", Settings.getInstance().getLocale(PreferenceKeys.language).toString());
        System.setProperty("app.locale", Settings.getInstance().getLocale(PreferenceKeys.locale).toString());

        Locale locale = Settings.getInstance().getLocale(PreferenceKeys.locale);
        // The JVM default locale is replaced only when it differs from the stored locale.
        if (!locale.equals(Locale.getDefault())) {
            Locale.setDefault(locale);
        }
    }

    /**
     * An explicit swing.defaultlaf property wins. Otherwise the choice goes by operating system:
     * Aqua on Mac OS X, and the native Windows look only for Windows versions starting with "6."
     * but not "6.0". For example "6.1" gets the native look, while "6.0", "5.1" or "10.0" fall
     * back to Plastic XP, as do all other systems. The matching install method adds extra
     * UIManager entries. Any failure is logged and startup goes on with whatever look is in place.
     */
    private static void installLookAndFeel() {
        String lafName = System.getProperty("swing.defaultlaf");
        if (lafName == null) {
            String version = System.getProperty("os.version");

            if (SystemUtils.IS_OS_MAC_OSX) {
                lafName = "com.apple.laf.AquaLookAndFeel";
            } else if (SystemUtils.IS_OS_WINDOWS) {
                if (!version.startsWith("6.0") && version.startsWith("6.")) {
                    lafName = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
                } else {
                    lafName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
                }
            } else {
                lafName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
            }
        }

        try {
            UIManager.setLookAndFeel(lafName);

            if (lafName.equals("com.apple.laf.AquaLookAndFeel")) {
                installAquaLookAndFeel();
            } else if (lafName.equals("com.jgoodies.looks.plastic.PlasticXPLookAndFeel")) {
                installPlasticLookAndFeel();
            } else if (lafName.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
                installWindowsLookAndFeel();
            }
        } catch (Exception e) {
            logger.warn("Failed to install the look and feel " + lafName, e);
        }
    }

    /**
     * Makes text areas use the text field font and swaps in transparent panel, check box and radio
     * button UIs. It also sets the mini-view button insets and the UI class for the view button.
     */
    private static void installWindowsLookAndFeel() throws Exception {
        LookAndFeelFactory.installJideExtension(LookAndFeelFactory.VSNET_STYLE_WITHOUT_MENU);
        UIManager.put("TextArea.font", UIManager.get("TextField.font"));
        UIManager.put("PanelUI", com.branolio.util.laf.transparent.TransparentPanelUI.class.getName());
        UIManager.put("CheckBoxUI", TransparentCheckBoxUI.class.getName());
        UIManager.put("RadioButtonUI", TransparentRadioButtonUI.class.getName());
        UIManager.put("MiniView.windowButtonInsets", new Insets(2, 2, 2, 2));
        UIManager.put("Branolio.ViewButton", VistaNoFocusButtonUI.class.getName());
    }

    /**
     * Registers a popup combo box UI for date pickers under the Plastic XP look and makes
     * mini-view window buttons opaque with narrow side insets.
     */
    private static void installPlasticLookAndFeel() throws Exception {
        BasicDatePickerUI.registerDateComboBoxUI("com.jgoodies.looks.plastic.PlasticXPLookAndFeel", PopupComboBoxUI.class);
        UIManager.put("MiniView.windowButtonInsets", new Insets(0, 1, 0, 1));
        UIManager.put("MiniView.windowButtonOpaque", Boolean.TRUE);
        UIManager.put("Branolio.ViewButton", XPNoFocusButtonUI.class.getName());
    }

    private static void installAquaLookAndFeel() throws Exception {
        // The application logo replaces all four option pane icons, so error, information,
        // question and warning dialogs all show the same image.
        ImageIcon applicationIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(URLClassLoader.getSystemResource("com/branolio/ui/images/branolio-logo-64.png")));

        UIManager.put("OptionPane.errorIcon", applicationIcon);
        UIManager.put("OptionPane.informationIcon", applicationIcon);
        UIManager.put("OptionPane.questionIcon", applicationIcon);
        UIManager.put("OptionPane.warningIcon", applicationIcon);
        UIManager.put("SearchField.border", new RoundedBorder2());
        UIManager.put("SearchField.cancelIcon", new CircledCrossIcon());

        // Places the dialog cancel button on the left for this look.
        UIManager.put("BaseDialog.cancelButtonPosition", new Integer(SwingConstants.LEFT));
        UIManager.put("MiniView.windowButtonBorder", BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // BottomBar is made opaque only on Java runtimes whose vendor string starts with "Apple".
        if (System.getProperty("java.vendor").startsWith("Apple")) {
            UIManager.put("BottomBar.opaque", Boolean.TRUE);
        }

        // Uses the TransparentPanelUI from the transparentpanel package, not the one the Windows
        // look installs.
        UIManager.put("PanelUI", com.branolio.util.laf.transparentpanel.TransparentPanelUI.class.getName());

        // On this Java runtime, drop the content scale factor listeners whenever a viewport is added
        if (System.getProperty("java.runtime.version").startsWith("1.6.0_29")) {
            // The mask limits the listener to container events, and only additions of a JViewport
            // trigger the removal.
            java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(new java.awt.event.AWTEventListener() {
                @Override
                public void eventDispatched(java.awt.AWTEvent event) {
                    if (event.getID() == java.awt.event.ContainerEvent.COMPONENT_ADDED) {
                        if (((java.awt.event.ContainerEvent) event).getChild() instanceof javax.swing.JViewport) {
                            java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
                            String property = "apple.awt.contentScaleFactor";
                            java.beans.PropertyChangeListener[] listeners = toolkit.getPropertyChangeListeners(property);
                            for (java.beans.PropertyChangeListener listener : listeners) {
                                toolkit.removePropertyChangeListener(property, listener);
                            }
                        }
                    }
                }
            }, AWTEvent.CONTAINER_EVENT_MASK);
        }
    }

    public static void main(final String[] args) {
        // Recorded as the first step so the start time can be read later from the system
        // properties.
        System.setProperty("branolio.start.timestamp", System.currentTimeMillis() + "");
        parseCommandLine(args);
        initLogging();

        // The lock is taken after logging is set up, because a second instance logs with the
        // logger before it exits.
        if (singleInstance) {
            acquireSingleInstanceLock();
        }

        // The order below matters. Folders and locale come from settings, money formats need the
        // locale, and the look and feel must be installed before configureLibraries adds UIManager
        // entries and before any component is built.
        initSettings();
        ensureUserDirectories();
        initLocale();
        configureSystemProperties();
        installLookAndFeel();
        configureLibraries();
        configureRunOnStartup();

        // Window creation is deferred to the Swing event thread, and main returns once it has been
        // queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                startUI();
            }
        });
    }

    /**
     * Turns FreeMarker's own logging off and ignores any failure to do so.
     */
    private static void configureLibraries() {
        try {
            freemarker.log.Logger.selectLoggerLibrary(freemarker.log.Logger.LIBRARY_NONE);
        } catch (Exception ignored) {
        }

        // An absent flag is set to false, and any value already given, even "false", becomes true.
        if (System.getProperty("xr.util-logging.loggingEnabled") == null) {
            System.setProperty("xr.util-logging.loggingEnabled", false + "");
        } else {
            System.setProperty("xr.util-logging.loggingEnabled", true + "");
        }

        // A reader chosen with a system property is kept; otherwise TagSoup's parser is used.
        String xmlreader = System.getProperty("xr.load.xml-reader");
        if (xmlreader == null) {
            System.setProperty("xr.load.xml-reader", "org.ccil.cowan.tagsoup.Parser");
        } else {
            System.setProperty("xr.load.xml-reader", xmlreader.toString());
        }

        UIManager.put("MonthViewUI", ColoredMonthViewUI.class.getName());

        // Called once here before the user interface starts.
        WindowsTaskbar.initProcessId();

        // The generated 200 by 400 image is stored as the wizard sidebar image.
        UIManager.put("wizard.sidebar.image", createSidebarImage(200, 400));
    }

    /**
     * Fills a w by h RGB image with white and draws one gray line down its right edge at x = w -
     * 1. For 200 by 400 the line runs from (199, 0) to (199, 400), which is one pixel past the
     * last row and so is clipped.
     */
    private static BufferedImage createSidebarImage(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);

        g.setColor(Color.GRAY);
        g.drawLine(w - 1, 0, w - 1, h);

        g.dispose();

        return image;
    }

    /**
     * Runs the worker on a daemon thread, so the thread does not keep the JVM alive after the user
     * interface closes.
     */
    private static void startBackgroundWorker() {
        ItemBaseDialog worker = new ItemBaseDialog();
        Thread t = new Thread(worker);
        t.setDaemon(true);
        t.start();
    }
}
